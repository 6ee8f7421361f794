/*
 * Edits a router port's WAN setup over a Bluetooth LE link: the user picks PPPoE, dynamic (DHCP)
 * or static addressing, and the activity drives the device's command line one command at a time.
 * Every change first runs a three-step delete of the old DNS server and default route, and that
 * chain's success message then starts the chain for the chosen type. Each chain is a step machine
 * keyed by the inherited operationType and commandIndex. notifyRecievedDatas routes each device
 * reply to a handle method, which checks it for an error text and sends the next command with the
 * next index. Final outcomes reach handleMessage as Message codes, and the edited interface bean
 * goes back to the caller through setResult.
 */
package io.dcloud.H5E219DFF.activity.ble;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.dcloud.H5E219DFF.bean.BleDeviceBean;
import io.dcloud.H5E219DFF.bean.RouterInterfaceBean;
import io.dcloud.H5E219DFF.listener.AccountAndPasswordTextWatcher;
import io.dcloud.H5E219DFF.listener.IpAddressTestWatcher;
import io.dcloud.H5E219DFF.utils.LogUtils;
import io.dcloud.H5E219DFF.utils.StringUtils;
import io.dcloud.H5E219DFF.utils.ToastUtils;
import io.dcloud.H5E219DFF.view.SwitchView;
import io.dcloud.dianxin.R;

/**
 * 端口配置页面
 */
public class BleRouterWlanActivity extends BleBaseCommunicationAvtivity implements View.OnClickListener, SwitchView.OnStateChangedListener {
  /**
   * Message codes posted to mHandler and handled in handleMessage. TIME_OUT is posted when the
   * timer expires outside the NAT chain and when handling a reply throws.
   */
  private final int TIME_OUT = 100001;
  private final int CONFIG_UPDATA_FAILURE = 100002;
  private final int CONFIG_UPDATA_SUCCESS = 100003;
  private final int CONFIG_DELETE_SUCCESS = 100004;
  private final int CONFIG_DELETE_FAILURE = 100005;
  private final int CONFIG_NAT_ON_SUCCESS = 100006;
  private final int CONFIG_NAT_ON_FAILURE = 100007;
  private final int CONFIG_NAT_OFF_SUCCESS = 100008;
  private final int CONFIG_NAT_OFF_FAILURE = 100009;
  /**
   * Values shared by RouterInterfaceBean's config type and configType; initView shows any other
   * bean value as PPPoE.
   */
  private final int CONFIG_TYPE_PPPOE = 1;
  private final int CONFIG_TYPE_DYNAMIC = 2;
  private final int CONFIG_TYPE_STATIC = 3;
  /**
   * Operation types passed to sendCommand. notifyRecievedDatas picks the reply handler by these
   * and returns early while operationType is below 1.
   */
  private final int OPERATION_TYPE_DELETE_CONFIG = 1;
  private final int OPERATION_TYPE_PPPOE_CONFIG = 2;
  private final int OPERATION_TYPE_DYNAMIC_CONFIG = 3;
  private final int OPERATION_TYPE_STATIC_CONFIG = 4;
  private final int OPERATION_TYPE_NAT_CONFIG = 5;

  private View pppoeContentLayout;
  private View dynamicContentLayout;
  private View staticContentLayout;
  private View pppoeTitleLayout;
  private View dynamicTitleLayout;
  private View staticTitleLayout;
  private ImageView pppoeStateView;
  private ImageView dynamicStateView;
  private ImageView staticStateView;
  private SwitchView natSwitchView;
  private EditText pppoeAccountView;
  private EditText pppoePasswordView;
  private EditText ipAddressView;
  private EditText maskView;
  private EditText gatewayView;
  private EditText dnsView;
  /**
   * Built by configUpdate from a clone of currInterfaceBean. It stays null until the first update
   * attempt, and on success it is returned in place of currInterfaceBean.
   */
  private RouterInterfaceBean interfaceBeanCopy;
  /**
   * Bean passed in by the caller. Its NAT state is updated in place after each NAT success, and
   * both back paths return it.
   */
  private RouterInterfaceBean currInterfaceBean;
  /**
   * Selected panel, one of the CONFIG_TYPE values. initView and the title clicks set it, and it
   * decides which fields configUpdate reads and which chain starts after the delete succeeds.
   */
  private int configType;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Both extras are required; if either is missing, the activity closes before any view is
    // wired.
    currInterfaceBean = getIntent().getParcelableExtra("interface");
    mConnectDevice = getIntent().getParcelableExtra("device");
    if (currInterfaceBean == null || mConnectDevice == null) {
      finish();
    } else {
      initTitle(currInterfaceBean.getInterfaceName(), new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent();
          intent.putExtra("interface", currInterfaceBean);
          // Going back from the title returns the current bean under result code 1000002, the same
          // as the hardware back key in onKeyDown.
          setResult(1000002, intent);
          finish();
        }
      });//初始化标题
      initView();
    }
  }

  @Override
  protected int getContentLayout() {
    return R.layout.activity_ble_router_wlan;
  }

  /**
  * 初始化页面
  */
  private void initView() {
    // Both PPPoE fields share one watcher instance, and all four static fields share one IP
    // watcher.
    TextWatcher accountAndPasswordTextWatcher = new AccountAndPasswordTextWatcher();
    pppoeTitleLayout = findViewById(R.id.pppoe_title_layout);
    pppoeTitleLayout.setOnClickListener(this);
    pppoeStateView = (ImageView) findViewById(R.id.pppoe_state_image);
    pppoeContentLayout = findViewById(R.id.accout_info_layout);
    pppoeAccountView = (EditText) findViewById(R.id.pppoe_accout);
    pppoeAccountView.addTextChangedListener(accountAndPasswordTextWatcher);
    pppoePasswordView = (EditText) findViewById(R.id.pppoe_password);
    pppoePasswordView.addTextChangedListener(accountAndPasswordTextWatcher);

    dynamicTitleLayout = findViewById(R.id.dynamic_title_layout);
    dynamicTitleLayout.setOnClickListener(this);
    dynamicStateView = (ImageView) findViewById(R.id.dynamic_state_image);
    dynamicContentLayout = findViewById(R.id.dynamic_notice);

    staticTitleLayout = findViewById(R.id.static_title_layout);
    staticTitleLayout.setOnClickListener(this);
    staticStateView = (ImageView) findViewById(R.id.static_state_image);
    staticContentLayout = findViewById(R.id.static_info_layout);

    TextWatcher ipTestWatcher = new IpAddressTestWatcher();
    ipAddressView = (EditText) findViewById(R.id.ip_address);
    ipAddressView.addTextChangedListener(ipTestWatcher);
    maskView = (EditText) findViewById(R.id.mask);
    maskView.addTextChangedListener(ipTestWatcher);
    gatewayView = (EditText) findViewById(R.id.gateway);
    gatewayView.addTextChangedListener(ipTestWatcher);
    dnsView = (EditText) findViewById(R.id.dns);
    dnsView.addTextChangedListener(ipTestWatcher);

    // Opens the panel that matches the bean's stored type, and any value other than 2 or 3 falls
    // to PPPoE. Static prefills all four address fields. PPPoE prefills only the account, so the
    // password is left empty.
    switch (currInterfaceBean.getConfigType()) {
      case CONFIG_TYPE_DYNAMIC:
        configType = CONFIG_TYPE_DYNAMIC;
        show(dynamicContentLayout, dynamicStateView);
        break;
      case CONFIG_TYPE_STATIC:
        configType = CONFIG_TYPE_STATIC;
		setTextView(ipAddressView, currInterfaceBean.getIpAddress());
		setTextView(maskView, currInterfaceBean.getMaskAddress());
		setTextView(gatewayView, currInterfaceBean.getGatewayAddress());
		setTextView(dnsView, currInterfaceBean.getDnsAddress());
        show(staticContentLayout, staticStateView);
        break;
      default:
        configType = CONFIG_TYPE_PPPOE;
		setTextView(pppoeAccountView, currInterfaceBean.getPppoeAccount());
        show(pppoeContentLayout, pppoeStateView);
        break;
    }
    natSwitchView = (SwitchView) findViewById(R.id.nat_switch);
    natSwitchView.setOnStateChangedListener(this);
    // The switch starts at the bean's stored NAT state. Flipping it afterwards starts the NAT
    // chains through toggleToOn and toggleToOff.
    natSwitchView.setOpened(currInterfaceBean.isNatState());
    findViewById(R.id.config_update).setOnClickListener(this);
  }

  /**
  * 显示选择状态的view
  * @param stateView
  */
  private void show(View contentLayout, ImageView stateView) {
    // Hides every panel and clears every marker before showing the chosen one, so exactly one
    // panel and one marker are active whatever was shown before.
    pppoeContentLayout.setVisibility(View.GONE);
    dynamicContentLayout.setVisibility(View.GONE);
    staticContentLayout.setVisibility(View.GONE);

    pppoeStateView.setSelected(false);
    dynamicStateView.setSelected(false);
    staticStateView.setSelected(false);
    stateView.setSelected(true);
    contentLayout.setVisibility(View.VISIBLE);
  }

  public void setTextView(TextView textView, String text) {
	  // Null bean values show as empty fields instead of reaching setText.
	  if(text == null) {
		text = "";
	  }
	  textView.setText(text);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.config_update://配置修改
        configUpdate();
        break;
      case R.id.pppoe_title_layout:
        configType = CONFIG_TYPE_PPPOE;
        show(pppoeContentLayout, pppoeStateView);
        break;
      case R.id.dynamic_title_layout:
        configType = CONFIG_TYPE_DYNAMIC;
        // The dynamic panel holds none of this class's input fields, so the keyboard is hidden
        // when switching to it.
        hideSoftKeyboard(getCurrentFocus());
        show(dynamicContentLayout, dynamicStateView);
        break;
      case R.id.static_title_layout:
        configType = CONFIG_TYPE_STATIC;
        show(staticContentLayout, staticStateView);
        break;
      default:
        break;
    }
  }

  /**
   * Starts the NAT-on chain at command index 1. handleNatConfig does not check the first reply; it
   * then enters the interface and sends nat outbound.
   */
  @Override
  public void toggleToOn(SwitchView view) {
    //开启nat
    startOperate(OPERATION_TYPE_NAT_CONFIG, "\n"
        + "return\n"
        + "sys\n");
  }

  /**
   * Starts the NAT-off chain at index 11 rather than 1. This keeps its steps (11–13) apart from
   * NAT-on in handleNatConfig and lets timerTaskRun tell the two apart by commandIndex < 10.
   */
  @Override
  public void toggleToOff(SwitchView view) {
    sendCommand(OPERATION_TYPE_NAT_CONFIG, 11, "\n"
        + "return\n"
        + "sys\n");
  }

  /**
  * 配置修改
  */
  private void configUpdate() {
    // The copy is cleared and then refilled only with the fields of the chosen type. It is built
    // before validation, so a rejected input returns with a toast and sends nothing.
    interfaceBeanCopy = currInterfaceBean.clone();
    interfaceBeanCopy.clear();
    String accout;
    String password;
    switch (configType) {
      case CONFIG_TYPE_PPPOE://PPPOE
        accout = pppoeAccountView.getText().toString();
        password = pppoePasswordView.getText().toString();
        interfaceBeanCopy.setConfigType(CONFIG_TYPE_PPPOE);
        // Only the account is stored in the copy; handlePPPOEConfig reads the password from the
        // field again when it sends it.
        interfaceBeanCopy.setPppoeAccount(accout);
        // The account is checked before the password, and the first failing check shows its toast
        // and returns.
        if (StringUtils.contaninsIllageChar(accout)) {
          ToastUtils.showSystemToast(BleRouterWlanActivity.this, "请输入正确的账号");
          return;
        } else if (StringUtils.contaninsIllageChar(password)) {
          ToastUtils.showSystemToast(BleRouterWlanActivity.this, "请输入正确的密码");
          return;
        }
        break;
      case CONFIG_TYPE_DYNAMIC://动态
        interfaceBeanCopy.setConfigType(CONFIG_TYPE_DYNAMIC);
        break;
      case CONFIG_TYPE_STATIC://静态
        String ipAddress = ipAddressView.getText().toString();
        String mask = maskView.getText().toString();
        String gateway = gatewayView.getText().toString();
        String dns = dnsView.getText().toString();

        interfaceBeanCopy.setConfigType(CONFIG_TYPE_STATIC);
        interfaceBeanCopy.setIpAddress(ipAddress);
        interfaceBeanCopy.setMaskAddress(mask);
        interfaceBeanCopy.setGatewayAddress(gateway);
        interfaceBeanCopy.setDnsAddress(dns);

        // Checks run in field order ip, mask, gateway, dns, and stop at the first value
        // StringUtils.isIpAddress rejects.
        if (!StringUtils.isIpAddress(ipAddress)) {
          ToastUtils.showSystemToast(BleRouterWlanActivity.this, "请输入正确的IP地址");
          return;
        } else if (!StringUtils.isIpAddress(mask)) {
          ToastUtils.showSystemToast(BleRouterWlanActivity.this, "请输入正确的子网掩码");
          return;
        } else if (!StringUtils.isIpAddress(gateway)) {
          ToastUtils.showSystemToast(BleRouterWlanActivity.this, "请输入正确的网关地址");
          return;
        } else if (!StringUtils.isIpAddress(dns)) {
          ToastUtils.showSystemToast(BleRouterWlanActivity.this, "请输入正确的DNS服务器地址");
          return;
        }
        break;
      default:
        break;
    }
    // Every type, dynamic included, first runs the delete chain at index 1. handleDeleteConfig
    // continues it, and CONFIG_DELETE_SUCCESS starts the type's own chain.
    startOperate(OPERATION_TYPE_DELETE_CONFIG, "return\n"
        + "sys\n");
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Every outcome first clears operationType and the loading view. Because notifyRecievedDatas
    // returns early for values below 1, replies arriving after this message are ignored.
    operationType = -1;
    hideLoadingView();
    switch (msg.what) {
      case TIME_OUT://超时
        showConfigFailureDialog();
        LogUtils.e("CONGIG", "下发指令超时");
        break;
      case CONFIG_UPDATA_FAILURE://配置下发失败
        showConfigFailureDialog();
        LogUtils.e("CONGIG", "配置下发失败");
        break;
      case CONFIG_UPDATA_SUCCESS://配置下发成功
        LogUtils.e("CONGIG", "配置下发成功");
        Intent intent = new Intent();
        // If no update was attempted, the unchanged bean is returned; otherwise the copy built
        // from the form is returned.
        if (interfaceBeanCopy == null) {
          intent.putExtra("interface", currInterfaceBean);
        } else {
          intent.putExtra("interface", interfaceBeanCopy);
        }
        setResult(RESULT_CODE_SUCESS, intent);
        finish();
        break;
      case CONFIG_DELETE_SUCCESS://配置删除成功，下发配置
        LogUtils.e("CONGIG", "配置删除成功，开始下发配置");
        // Each type's chain starts at index 1. PPPoE begins with the dialer rule, dynamic begins
        // by entering the interface, and static goes through startStaticConfig with the default
        // route.
        switch (configType) {
          case CONFIG_TYPE_PPPOE:
            startOperate(OPERATION_TYPE_PPPOE_CONFIG, "dialer-group 1 rule ip permit\n");
            break;
          case CONFIG_TYPE_DYNAMIC:
            sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 1, "interface " + currInterfaceBean.getInterfaceName() + "\n");
            break;
          case CONFIG_TYPE_STATIC:
            startStaticConfig();
            break;
        }
        break;
      case CONFIG_DELETE_FAILURE://删除老配置失败
        showConfigFailureDialog();
        LogUtils.e("CONGIG", "删除老配置失败");
        break;
      case CONFIG_NAT_ON_SUCCESS:
        ToastUtils.showSystemToast(BleRouterWlanActivity.this, "NAT已开启");
        currInterfaceBean.setNatState(true);
        break;
      case CONFIG_NAT_ON_FAILURE:
        // Puts the switch back to off, since NAT did not turn on. The dialog's retry flips it on
        // again and resends the NAT-on chain from index 1.
        natSwitchView.setOpened(false);
        setDialog("开启NAT失败，是否重新下发配置？", true, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            natSwitchView.setOpened(true);
            sendCommand(OPERATION_TYPE_NAT_CONFIG, 1, "\n"
                + "return\n"
                + "sys\n");
          }
        });
        mDialog.show();
        break;
      case CONFIG_NAT_OFF_SUCCESS:
        ToastUtils.showSystemToast(BleRouterWlanActivity.this, "NAT已关闭");
        currInterfaceBean.setNatState(false);
        break;
      case CONFIG_NAT_OFF_FAILURE:
        // Puts the switch back to on, since NAT did not turn off. The dialog's retry flips it off
        // again and resends the NAT-off chain from index 11.
        natSwitchView.setOpened(true);
        setDialog("关闭NAT失败，是否重新下发配置？", true, new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            natSwitchView.setOpened(false);
            sendCommand(OPERATION_TYPE_NAT_CONFIG, 11, "\n"
                + "return\n"
                + "sys\n");
          }
        });
        mDialog.show();
        break;
    }
    // Returns true for every code, including codes not listed.
    return true;
  }

  /**
  * 配置失败提示，可重新下发配置
  */
  private void showConfigFailureDialog() {
    dialogShowingAndDismiss();
    // Retry calls configUpdate, which rebuilds the copy from the current field values and restarts
    // from the delete chain.
    setDialog(getString(R.string.update_config_failure), true, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        configUpdate();
      }
    }, true,null);
    mDialog.show();
  }

  @Override
  protected void onGetNeedServices() {
    LogUtils.e("TAG", "连接上需要的设备");
    mBleToothManager.setConnectedDeviceType(3);
  }

  /**
  * 静态配置下发
  */
  private void startStaticConfig() {
    String gateway = gatewayView.getText().toString();
    startOperate(OPERATION_TYPE_STATIC_CONFIG, "ip route-static 0.0.0.0 0 " + gateway + "\n");
  }

  /**
  * 开始发送指令
  *
  * @param operationType 操作类型
  * @param command       指令
  */
  private void startOperate(int operationType, String command) {
    // Every chain starts at command index 1 except NAT off, which calls sendCommand directly with
    // 11.
    sendCommand(operationType, 1, command);
  }

  private void sendCommand(int operationType, int commandIndex, String command) {
    // Passes the same label text with every command this activity sends.
    super.sendCommand(operationType, commandIndex, command, "更新端口配置");
  }

  /**
  * 等待设备返回数据超时
  */
  @Override
  protected void timerTaskRun() {
    // A timeout inside the NAT chain becomes a NAT failure so the switch is reverted; indexes 1–3
    // mean NAT on and 11–13 mean NAT off. Any other operation times out as TIME_OUT.
    if (operationType == OPERATION_TYPE_NAT_CONFIG) {
      if (commandIndex < 10) {//开启nat超时
        mHandler.sendEmptyMessage(CONFIG_NAT_ON_FAILURE);
      } else {//关闭nat超时
        mHandler.sendEmptyMessage(CONFIG_NAT_OFF_FAILURE);
      }
    } else {
      mHandler.sendEmptyMessage(TIME_OUT);
    }
  }

  @Override
  public void notifyRecievedDatas(String dataString) {
    // The base class sees each reply first. This class then acts only while an operation type of 1
    // or more is set.
    super.notifyRecievedDatas(dataString);
    if (operationType < OPERATION_TYPE_DELETE_CONFIG) {
      return;
    }
    try {
      // A null reply is thrown here and caught below. Like any exception from a handler, it ends
      // the operation as TIME_OUT.
      if (dataString == null) {
        throw new NullPointerException("没有获取到数据");
      }
      switch (operationType) {
        case OPERATION_TYPE_DELETE_CONFIG:
          handleDeleteConfig(dataString);
          break;
        case OPERATION_TYPE_PPPOE_CONFIG:
          handlePPPOEConfig(dataString);
          break;
        case OPERATION_TYPE_DYNAMIC_CONFIG:
          handleDynamicConfig(dataString);
          break;
        case OPERATION_TYPE_STATIC_CONFIG:
          handleStaticConfig(dataString);
          break;
        case OPERATION_TYPE_NAT_CONFIG:
          handleNatConfig(dataString);
          break;
        default:
          break;
      }
    } catch (Exception e) {
      e.printStackTrace();
      mHandler.sendEmptyMessage(TIME_OUT);
    }
  }


  /**
  * 删除旧配置
  *
  * @param dataString 指令执行结果
  */
  public void handleDeleteConfig(String dataString) {
    // Each case handles the reply to the command sent with that index and sends the next command
    // with index + 1. The reply to step 1 (return, sys) is not checked, while steps 2 and 3 fail
    // on "Unrecognized command".
    switch (commandIndex) {
      case 1:
        sendCommand(OPERATION_TYPE_DELETE_CONFIG, 2, "undo dns server\n");
        break;
      case 2:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_DELETE_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_DELETE_CONFIG, 3, "undo ip route-static 0.0.0.0 0\n");
        }
        break;
      case 3:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_DELETE_FAILURE);
        } else {
          mHandler.sendEmptyMessage(CONFIG_DELETE_SUCCESS);
        }
        break;
      default:
        break;
    }
  }

  /**
  * 下发pppoe配置
  *
  * @param dataString 设备返回的数据
  */
  public void handlePPPOEConfig(String dataString) {
    // PPPoE chain of twelve steps, where each case checks the reply to the last command and sends
    // the next. For example, a reply at index 4 without "Unrecognized command" sends the CHAP user
    // and moves to index 5. The reply at index 2, to deleting and recreating Dialer 0, is not
    // checked.
    switch (commandIndex) {
      case 1:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 2, "undo inter Dialer 0\n"
                  + "inter Dialer 0\n");
        }
        break;
      case 2://重新创建dialer0
        sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 3, "dialer bundle enable\n"
                + "dialer-group 1\n"
                + "dialer timer autodial 30\n"
                + "dialer timer idle 0\n"
                + "ppp ipcp dns request\n"
                + "tcp mss 1280\n");
        break;
      case 3://admit-any
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 4, "ppp ipcp dns admit-any\n");
        }
        break;
      case 4://账号密码
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          // Account and password are read from the fields each time a command is sent, not from
          // interfaceBeanCopy.
          sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 5, "ppp chap user " + pppoeAccountView.getText().toString() + "\n");
        }
        break;
      case 5:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 6, "ppp chap password simple " + pppoePasswordView.getText().toString() + "\n");
        }
        break;
      case 6:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 7, "ppp pap local-user " + pppoeAccountView.getText().toString() + " password simple " + pppoePasswordView.getText().toString() + "\n");
        }
        break;
      case 7://ip获取方式
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 8, "ip address ppp-negotiate\n");
        }
        break;
      case 8://退出
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          // Leaves the Dialer 0 view before the default route through Dialer 0 is added in the
          // next step.
          sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 9, "quit\n");
        }
        break;
      case 9://添加默认静态路由
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 10, "ip route-static 0.0.0.0 0 Dialer 0\n");
        }
        break;
      case 10:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          // Enters the port itself so the last step can bind it to dial bundle 0.
          sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 11, "interface " + currInterfaceBean.getInterfaceName() + "\n");
        }
        break;
      case 11:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_PPPOE_CONFIG, 12, "port link-mode route\n"
                  + "undo ip address\n"
                  + "pppoe-client dial-bundle-number 0\n");
        }
        break;
      case 12:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_SUCCESS);
        }
        break;
    }
  }

  /**
  * 动态配置下发
  *
  * @param dataString 指令返回值
  */
  public void handleDynamicConfig(String dataString) {
    // Dynamic chain: enter the interface (sent from handleMessage as index 1), set route mode,
    // unbind the PPPoE dial bundle, then take the address by DHCP. Index 4 is the last reply
    // checked.
    switch (commandIndex) {
      case 1:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 2, "port link-mode route\n");
        }
        break;
      case 2:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 3, "undo pppoe-client dial-bundle-number 0\n");
        }
        break;
      case 3:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_DYNAMIC_CONFIG, 4, "ip address dhcp-alloc\n");
        }
        break;
      case 4:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_SUCCESS);
        }
        break;
    }
  }

  /**
  * 静态配置下发
  *
  * @param dataString 设备返回结果
  */
  public void handleStaticConfig(String dataString) {
    // Static chain: index 1 is the reply to the default route sent by startStaticConfig. The DNS
    // server, interface, route mode, PPPoE unbind and address with mask follow.
    switch (commandIndex) {
      case 1:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          String dns = dnsView.getText().toString();
          sendCommand(OPERATION_TYPE_STATIC_CONFIG, 2, "dns server " + dns + "\n");
        }
        break;
      case 2:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_STATIC_CONFIG, 3, "interface " + currInterfaceBean.getInterfaceName() + "\n");
        }
        break;
      case 3:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_STATIC_CONFIG, 4, "port link-mode route\n");
        }
        break;
      case 4:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_STATIC_CONFIG, 5, "undo pppoe-client dial-bundle-number 0\n");
        }
        break;
      case 5:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          String ip = ipAddressView.getText().toString();
          String mask = maskView.getText().toString();
          sendCommand(OPERATION_TYPE_STATIC_CONFIG, 6, "ip address " + ip + " " + mask + "\n");
        }
        break;
      case 6:
        // The last reply is checked for address errors instead of "Unrecognized command", and any
        // other text counts as success.
        if (dataString.contains("Invalid IP") || dataString.contains("another interface")) {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_FAILURE);
        } else {
          mHandler.sendEmptyMessage(CONFIG_UPDATA_SUCCESS);
        }
        break;
    }
  }


  private void handleNatConfig(String dataString) {
    // Cleared at entry, as in handleMessage; each branch that continues passes
    // OPERATION_TYPE_NAT_CONFIG to sendCommand again.
    operationType = -1;
    // Steps 1–3 turn NAT on and steps 11–13 turn it off. The first reply of each chain, to return
    // and sys, is not checked.
    switch (commandIndex) {
      case 1:
        sendCommand(OPERATION_TYPE_NAT_CONFIG, 2, "interface " + currInterfaceBean.getInterfaceName() + "\n");
        break;
      case 2:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_NAT_ON_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_NAT_CONFIG, 3, "nat outbound\n");
        }
        break;
      case 3:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_NAT_ON_FAILURE);
        } else {
          mHandler.sendEmptyMessage(CONFIG_NAT_ON_SUCCESS);
        }
        break;
      case 11:
        sendCommand(OPERATION_TYPE_NAT_CONFIG, 12, "interface " + currInterfaceBean.getInterfaceName() + "\n");
        break;
      case 12:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_NAT_OFF_FAILURE);
        } else {
          sendCommand(OPERATION_TYPE_NAT_CONFIG, 13, "undo nat outbound\n");
        }
        break;
      case 13:
        if (dataString.contains("Unrecognized command")) {
          mHandler.sendEmptyMessage(CONFIG_NAT_OFF_FAILURE);
        } else {
          mHandler.sendEmptyMessage(CONFIG_NAT_OFF_SUCCESS);
        }
        break;
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The back key returns the current bean, with any NAT change applied, under result code
    // 1000002 before the default key handling runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      Intent intent = new Intent();
      intent.putExtra("interface", currInterfaceBean);
      setResult(1000002, intent);
    }
    return super.onKeyDown(keyCode, event);
  }
}
