/*
 * Stands in for the JSON ("msg") BLE router (a device, not rebuilt): it takes JSON commands
 * written in pieces, joined by their braces, and answers {"ReqCmd":...,"ErrNo":...} from the
 * configuration it keeps: TransAux carries its console (press ENTER, login, password, the
 * <Router1> prompt, quit), GetDevCfg reads the configuration, SetPPPoE, SetDynamicIp,
 * SetStaticIp and SetUplinkPort change it (ErrNo 103 a bad address, 104 a bad parameter, 105 an
 * address outside its mask's network), RecoverCfg brings back the defaults. Used by Launch and
 * the tests.
 */
package io.dcloud.H5E219DFF.host;

import org.json.JSONException;
import org.json.JSONObject;

import io.dcloud.dianxin.R;

public class MsgRouter extends BleDevice {

    public static final String NAME = "Router1";
    public static final String PASSWORD = "admin";
    private static final int WAN_NUM = 2, LAN_NUM = 3;
    private static final String PROMPT = "<" + NAME + ">";

    private final StringBuilder command = new StringBuilder();
    private String console = "idle";
    private String user;

    // The configuration: a router on a dynamic address until the phone changes it.
    public boolean isDefault;
    public String workMode = "Route", portType = "Dynamic", type, account, passwd;
    public String ip = "198.51.100.20", mask = "255.255.255.0", gateway = "198.51.100.1", dns = "198.51.100.1";
    public int port = 1;

    public MsgRouter() {
        super("00:11:22:33:44:01", NAME, R.string.msg_service_uuid, R.string.characteristic_notify_uuid,
                R.string.characteristic_write_uuid);
    }

    /** Back to the configuration it left the factory with. */
    public synchronized void recover() {
        isDefault = true;
        workMode = "Route";
        portType = "None";
        type = account = passwd = ip = mask = gateway = dns = null;
        port = 0;
    }

    @Override
    protected synchronized void heard(String piece) {
        command.append(piece);
        int depth = 0;
        for (int i = 0; i < command.length(); i++) {
            char c = command.charAt(i);
            depth += c == '{' ? 1 : c == '}' ? -1 : 0;
        }
        if (depth == 0 && command.length() > 0) {
            String text = command.toString();
            command.setLength(0);
            try {
                send(answer(new JSONObject(text)).toString());
            } catch (JSONException e) {
                // Not a command: a real device drops it too.
            }
        }
    }

    private JSONObject answer(JSONObject cmd) throws JSONException {
        String name = cmd.optString("Cmd");
        JSONObject reply = new JSONObject().put("ReqCmd", name);
        int err = 0;
        switch (name) {
            case "TransAux":
                reply.put("Data", console(cmd.optString("Data")));
                break;
            case "GetDevCfg":
                reply.put("DevInfo", new JSONObject().put("DevName", NAME).put("LanNum", LAN_NUM).put("WanNum", WAN_NUM));
                reply.put("IsDefault", String.valueOf(isDefault));
                reply.put("WorkMode", workMode);
                JSONObject run = new JSONObject().put("PortType", portType).put("Type", type).put("Account", account)
                        .put("Passwd", passwd).put("IP", ip).put("Mask", mask).put("Gateway", gateway).put("Dns", dns);
                reply.put("RunCfg", port > 0 ? run.put("Port", port) : run);
                break;
            case "SetPPPoE":
                err = cmd.optString("Account").isEmpty() || cmd.optString("Passwd").isEmpty() ? 104 : wan(cmd);
                if (err == 0) {
                    route("PPPoE", cmd.getInt("Port"), null, null, null, null);
                    account = cmd.getString("Account");
                    passwd = cmd.getString("Passwd");
                }
                break;
            case "SetDynamicIp":
                err = wan(cmd);
                if (err == 0) {
                    route("Dynamic", cmd.getInt("Port"), "198.51.100.20", "255.255.255.0", "198.51.100.1", "198.51.100.1");
                }
                break;
            case "SetStaticIp":
                err = wan(cmd) != 0 ? 104 : addresses(cmd);
                if (err == 0) {
                    route("Static", cmd.getInt("Port"), cmd.getString("IP"), cmd.getString("Mask"),
                            cmd.getString("Gateway"), cmd.getString("Dns"));
                }
                break;
            case "SetUplinkPort":
                String kind = cmd.optString("Type");
                int uplink = cmd.optInt("Port");
                int ports = "Wan".equals(kind) ? WAN_NUM : "Lan".equals(kind) ? LAN_NUM : 0;
                err = uplink < 1 || uplink > ports ? 104 : addresses(cmd);
                if (err == 0) {
                    route(null, uplink, cmd.getString("IP"), cmd.getString("Mask"), cmd.getString("Gateway"), cmd.getString("Dns"));
                    workMode = "Bridge";
                    type = kind;
                }
                break;
            case "RecoverCfg":
                recover();
                break;
            default:
                err = 104;
        }
        return reply.put("ErrNo", err);
    }

    private int wan(JSONObject cmd) {
        int wan = cmd.optInt("Port");
        return wan < 1 || wan > WAN_NUM ? 104 : 0;
    }

    private void route(String portType, int port, String ip, String mask, String gateway, String dns) {
        isDefault = false;
        workMode = "Route";
        type = account = passwd = null;
        this.portType = portType;
        this.port = port;
        this.ip = ip;
        this.mask = mask;
        this.gateway = gateway;
        this.dns = dns;
    }

    /** 103: an address that is none; 105: a mask that is none, or a gateway outside the network. */
    private static int addresses(JSONObject cmd) {
        long[] v = new long[4];
        String[] keys = {"IP", "Mask", "Gateway", "Dns"};
        for (int i = 0; i < 4; i++) {
            v[i] = address(cmd.optString(keys[i]));
            if (v[i] < 0) {
                return i == 1 ? 105 : 103;
            }
        }
        long hosts = ~v[1] & 0xFFFFFFFFL;
        boolean maskOk = v[1] != 0 && (hosts & (hosts + 1)) == 0;
        return maskOk && (v[0] & v[1]) == (v[2] & v[1]) && v[0] != v[2] ? 0 : 105;
    }

    /** A dotted IPv4 address as a number, or -1 when it isn't one. */
    static long address(String text) {
        String[] parts = text.split("\\.");
        if (parts.length != 4) {
            return -1;
        }
        long value = 0;
        for (String part : parts) {
            if (!part.matches("[0-9]{1,3}") || Integer.parseInt(part) > 255) {
                return -1;
            }
            value = value * 256 + Integer.parseInt(part);
        }
        return value;
    }

    /** The console behind TransAux: what it prints for the lines typed. */
    private String console(String typed) {
        StringBuilder out = new StringBuilder();
        String[] lines = typed.split("\n", -1);
        for (int i = 0; i < lines.length - 1; i++) {
            String line = lines[i].trim();
            switch (console) {
                case "idle":
                    out.append("\r\nlogin: ");
                    console = "user";
                    break;
                case "user":
                    if (line.isEmpty()) {
                        out.append("\r\nlogin: ");
                    } else {
                        user = line;
                        out.append(line).append("\r\nPassword: ");
                        console = "password";
                    }
                    break;
                case "password":
                    if ("admin".equals(user) && PASSWORD.equals(line)) {
                        out.append("\r\n").append(PROMPT);
                        console = "shell";
                    } else {
                        out.append("\r\n% Authentication failed.\r\nlogin: ");
                        console = "user";
                    }
                    break;
                default:
                    if (line.equals("quit")) {
                        out.append("\r\n\r\n Line aux0 is available.\r\n\r\n Press ENTER to get started.");
                        console = "idle";
                    } else if (line.isEmpty() || line.equals("return")) {
                        out.append("\r\n").append(PROMPT);
                    } else {
                        out.append("\r\n% Unrecognized command found at '^' position.\r\n").append(PROMPT);
                    }
            }
        }
        return out.toString();
    }
}
