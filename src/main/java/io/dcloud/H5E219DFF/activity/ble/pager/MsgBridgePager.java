/*
 * Shows and sends the bridge-mode settings: the choice of uplink port plus IP, mask, gateway and
 * DNS. The constructor turns the current config's WAN and LAN counts into one list of port
 * entries. initView then makes one selectable row per entry and fills the four address fields,
 * each checked as it is typed. The update button and reQuestCmd both call updateConfig. If that
 * passes, a JSON command and a changed copy of the config are posted to the activity's handler.
 * The list built at construction is the same one that the row clicks and updateConfig read and
 * change.
 */
package io.dcloud.H5E219DFF.activity.ble.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.dcloud.H5E219DFF.activity.ble.BleMsgConfigureActivity;
import io.dcloud.H5E219DFF.bean.MsgDeviceConfigBean;
import io.dcloud.H5E219DFF.bean.MsgDeviceInterfaceBean;
import io.dcloud.dianxin.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 桥接模式设置页
 *
 */
public class MsgBridgePager extends BleBasePager implements View.OnClickListener {
	/**
	 * One watcher instance serves all four fields, so its saved old text and positions are
	 * overwritten by each edit in any field.
	 */
	private TextWatcher ipAddressTextWatcher;
	private EditText ipAddressView;
	private EditText maskView;
	private EditText gatewayView;
	private EditText dnsView;

	private LinearLayout intterListLayout;
	private List<MsgDeviceInterfaceBean> bridgeInterList;

	private Handler activityHandler;
	/**
	 * Both stay null when the context is not a BleMsgConfigureActivity.
	 */
	private BleMsgConfigureActivity bluetoothConfigureActivity;

	// 保存当前设备的各项配置
	private MsgDeviceConfigBean msgDeviceConfigBean;
	// 保存期望修改至的配置
	private MsgDeviceConfigBean msgDeviceConfigBeanChanged;

	/**
	 * Holds the WAN entries 1..wanNum, then the LAN entries 1..lanNum. A row's list index is its
	 * view id minus 101.
	 */
	private List<MsgDeviceInterfaceBean> interBeenList;

	public MsgBridgePager(Context context, MsgDeviceConfigBean msgDeviceConfigBean) {
		super(context);
		// 获取Activity的Handler
		if (context instanceof BleMsgConfigureActivity) {
			bluetoothConfigureActivity = (BleMsgConfigureActivity) context;
			activityHandler = bluetoothConfigureActivity.getHandler();
		}
		this.msgDeviceConfigBean = msgDeviceConfigBean;


		interBeenList = new ArrayList<>();
		// With wanNum 2 and lanNum 1, the list is WAN1, WAN2, LAN1. A stored type "Lan" with port
		// 1 selects the third entry.
		for (int i = 1; i <= msgDeviceConfigBean.getWanNum(); i++) {
			MsgDeviceInterfaceBean interBean = new MsgDeviceInterfaceBean();
			interBean.setType(1);
			interBean.setOrder(i);
			interBean.setInterName(mContext.getString(R.string.wan) + i);
			interBean.setSelected(false);
			if ("Wan".equals(msgDeviceConfigBean.getType()) && i == msgDeviceConfigBean.getPort())
				interBean.setSelected(true);
			interBeenList.add(interBean);
		}
		for (int i = 1; i <= msgDeviceConfigBean.getLanNum(); i++) {
			MsgDeviceInterfaceBean interBean = new MsgDeviceInterfaceBean();
			interBean.setType(2);
			interBean.setOrder(i);
			interBean.setInterName(mContext.getString(R.string.lan) + i);
			interBean.setSelected(false);
			if ("Lan".equals(msgDeviceConfigBean.getType()) && i == msgDeviceConfigBean.getPort())
				interBean.setSelected(true);
			interBeenList.add(interBean);
		}

		if (1 == msgDeviceConfigBean.getDefaultCfg() || "None".equals(msgDeviceConfigBean.getType())) {
			// Guards get(0) when the device reports no ports at all.
			if (1 <= msgDeviceConfigBean.getWanNum() + msgDeviceConfigBean.getLanNum() && interBeenList.size() >= 1)
				interBeenList.get(0).setSelected(true);
		}
	}

	@Override
	protected int getContentLayout() {
		return R.layout.pager_bridge_config;
	}

	private void sendMessage(int what, Object obj) {
		Message message = new Message();
		message.what = what;
		message.obj = obj;
		if (activityHandler != null) {
			activityHandler.sendMessage(message);
		}
	}

	@Override
	protected void initView() {
		//初始化接口列表
		intterListLayout = (LinearLayout) mView.findViewById(R.id.bridge_interface_layout);
		for (int i = 1; i <= interBeenList.size(); i++) {
			final MsgDeviceInterfaceBean interBean = interBeenList.get(i - 1);
			View interView = View.inflate(mContext, R.layout.list_device_interface, null);
			intterListLayout.addView(interView);
			// Ids start at 101, so the click handler maps row id 103 back to index 2.
			interView.setId(i + 100);
			final ImageView stateImageView = (ImageView) interView.findViewById(R.id.state_image);
			stateImageView.setSelected(interBean.isSelected());
			final TextView nameView = (TextView) interView.findViewById(R.id.interface_name);
			nameView.setText(interBean.getInterName());
			interView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = v.getId() - 101;
					//取消已选择，刷新
					for (int i = 0; i < interBeenList.size(); i++) {
						MsgDeviceInterfaceBean interBean = interBeenList.get(i);
						interBean.setSelected(false);
						// getChildAt(i) assumes the i-th child of the layout is the row for entry
						// i.
						intterListLayout.getChildAt(i).findViewById(R.id.state_image).setSelected(false);
					}
					stateImageView.setSelected(true);
					interBeenList.get(position).setSelected(true);
					Log.e("Selected", interBeenList.get(position).getInterName());
				}
			});
		}

		ipAddressTextWatcher = new IpAddressTestWatcher();
		ipAddressView = (EditText) mView.findViewById(R.id.ip_address);
		ipAddressView.addTextChangedListener(ipAddressTextWatcher);
		maskView = (EditText) mView.findViewById(R.id.mask);
		maskView.addTextChangedListener(ipAddressTextWatcher);
		gatewayView = (EditText) mView.findViewById(R.id.gateway);
		gatewayView.addTextChangedListener(ipAddressTextWatcher);
		dnsView = (EditText) mView.findViewById(R.id.dns);
		dnsView.addTextChangedListener(ipAddressTextWatcher);

		//初始化编辑框
		ipAddressView.setText(initStr(msgDeviceConfigBean.getIp()));
		maskView.setText(initStr(msgDeviceConfigBean.getMask()));
		setDataToEdit(msgDeviceConfigBean.getIp(), ipAddressView);
		setDataToEdit(msgDeviceConfigBean.getMask(), maskView);
		setDataToEdit(msgDeviceConfigBean.getGateway(), gatewayView);
		setDataToEdit(msgDeviceConfigBean.getDns(), dnsView);

		//添加点击事件
		mView.findViewById(R.id.bridge_config_update).setOnClickListener(this);
	}

	private String initStr(String str) {
		return str == null ? "" : str;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bridge_config_update:
				// 发送配置信息
				bridgeConfigUpdate();
				break;
		}
	}

	/**
	 * updateConfig returns null after it has already shown a dialog, so nothing is sent in that
	 * case.
	 */
	private void bridgeConfigUpdate() {
		String config = updateConfig();
		if (config != null) {   //配置信息正确
			Bundle data = new Bundle();
			data.putString("cmd", "SetUplinkPort");
			data.putString("config", config);
			data.putParcelable("changed_bean", msgDeviceConfigBeanChanged);
			// CMD_EX is the "what" the activity handler reads; the message is dropped silently if
			// the context was not a BleMsgConfigureActivity.
			sendMessage(BleMsgConfigureActivity.CMD_EX, data);
		}
	}

	@Override
	public void reQuestCmd(String cmd) {
		// "RecoverCfg" sends a fixed command with no field checks; any other command takes the
		// same path as the update button.
		if ("RecoverCfg".equals(cmd)) {
			Bundle data = new Bundle();
			data.putString("cmd", "RecoverCfg");
			data.putString("config", "{\"Cmd\":\"RecoverCfg\"}");
			sendMessage(BleMsgConfigureActivity.CMD_EX, data);
		} else {
			bridgeConfigUpdate();
		}
	}

	private String updateConfig() {
		String config = null;
		String type = null;
		int order = -1;
		// The last selected entry wins. Its order is the 1-based index within its own type, and
		// type 1 means "Wan", 2 means "Lan".
		for (MsgDeviceInterfaceBean interfacebean : interBeenList) {
			if (interfacebean.isSelected()) {
				order = interfacebean.getOrder();
				if (interfacebean.getType() == 1)
					type = "Wan";
				else if (interfacebean.getType() == 2)
					type = "Lan";
			}
		}
		if (type == null || order == -1) {
			showDialog("请先选择上行口");
			return config;
		}

		String ipAddress = ipAddressView.getText().toString();
		String mask = maskView.getText().toString();
		String gateway = gatewayView.getText().toString();
		String dns = dnsView.getText().toString();
		// The fields are checked in order, and only the first failure is reported.
		if (!isIpAddress(ipAddress)) {
			showDialog("请输入正确的IP地址");
			return config;
		}

		if (!isIpAddress(mask)) {
			showDialog("请输入正确的子网掩码");
			return config;
		}

		if (!isIpAddress(gateway)) {
			showDialog("请输入正确的网关地址");
			return config;
		}

		if (!isIpAddress(dns)) {
			showDialog("请输入正确的DNS地址");
			return config;
		}

		// The copy is what bridgeConfigUpdate sends as "changed_bean". DefaultCfg 2 and WorkMode
		// "Bridge" mark it as a bridge setup.
		msgDeviceConfigBeanChanged = msgDeviceConfigBean.clone();
		msgDeviceConfigBeanChanged.setDefaultCfg(2);
		msgDeviceConfigBeanChanged.setWorkMode("Bridge");
		msgDeviceConfigBeanChanged.setType(type);
		msgDeviceConfigBeanChanged.setPort(order);
		msgDeviceConfigBeanChanged.setIp(ipAddress);
		msgDeviceConfigBeanChanged.setMask(mask);
		msgDeviceConfigBeanChanged.setGateway(gateway);
		msgDeviceConfigBeanChanged.setDns(dns);

		config = "{\"Cmd\":\"SetUplinkPort\",\"Type\":\"" + type + "\",\"IP\":\"" + ipAddress + "\",\"Gateway\":\"" + gateway + "\",\"Mask\":\"" + mask + "\",\"Dns\":\"" + dns + "\",\"Port\":" + order + "}";
		Log.e("Bridge", config);
		return config;
	}
}
