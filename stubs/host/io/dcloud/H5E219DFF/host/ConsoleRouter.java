/*
 * Stands in for the console BLE devices, the router and the firewall (devices, not rebuilt): the
 * phone types console lines over BLE and reads the console's output, which ends with the prompt:
 * <R1> in user view, [R1] in system view, [R1-view] in a configuration view, "[Y/N]:" when a
 * command wants a confirmation. The configuration is kept as the console's running
 * configuration, views with their lines: a line typed in a view is stored there (replacing one of
 * the same setting, or its undo line), "undo" removes it, "display this" and "display
 * current-configuration | include" read it back, and the console login takes the password of
 * local-user admin when line aux 0 asks for a scheme login. An address line is refused when its
 * mask isn't contiguous ones, or when it is an address range whose start is above its end or
 * outside the pool's network.
 * "restore factory-default" and "reboot" bring the factory configuration back. The serial number
 * tells the router from the firewall. Used by Launch and the tests.
 */
package io.dcloud.H5E219DFF.host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.dcloud.dianxin.R;

public class ConsoleRouter extends BleDevice {

    public static final String ROUTER_SERIAL = "210235A1QTX0001", FIREWALL_SERIAL = "219801A15NX0001";
    public static final String PASSWORD = "admin";
    private static final String UNRECOGNIZED = "% Unrecognized command found at '^' position.";
    /** Settings a view holds once: a new value replaces the old one. */
    private static final String[] ONE_OF = {"ip address", "authentication-mode", "password", "gateway-list", "network [0-9.]+",
            "address range", "dns-list", "ip route-static 0.0.0.0 0", "dns server", "mtu", "tcp mss", "dialer timer autodial",
            "ppp chap user", "ppp chap password", "ppp pap local-user", "pppoe-client"};
    /** GATT status of a link the device itself ended. */
    private static final int REBOOTED = 19;
    private static final Map<String, String> SHORT = new LinkedHashMap<>();

    static {
        String[] pairs = {"dis", "display", "cur", "current-configuration", "curr", "current-configuration", "in", "include",
                "inter", "interface", "int", "interface", "user-inter", "user-interface", "tel", "telnet", "ser", "server",
                "en", "enable", "auth", "authentication-mode", "sc", "scheme", "c", "class", "m", "manage", "sys", "system-view"};
        for (int i = 0; i < pairs.length; i += 2) {
            SHORT.put(pairs[i], pairs[i + 1]);
        }
    }

    private final String serial;
    private final String sysname;
    /** View header -> its lines; "" holds the system view's own lines. */
    public final Map<String, List<String>> config = new LinkedHashMap<>();
    /** null in user view, "" in system view, else the header of the view. */
    private String view;
    private String console = "idle";
    private String user;
    private String confirming;

    public ConsoleRouter(String address, String name, String serial) {
        super(address, name, R.string.safe_service_uuid, R.string.safe_characteristic_notify_uuid,
                R.string.safe_characteristic_write_uuid);
        this.serial = serial;
        sysname = serial.equals(FIREWALL_SERIAL) ? "FW1" : "R1";
        factory();
    }

    /** The router: asks for a login on its console. */
    public static ConsoleRouter router() {
        return new ConsoleRouter("00:11:22:33:44:02", "Router2", ROUTER_SERIAL);
    }

    /** The firewall: its console opens without a login. */
    public static ConsoleRouter firewall() {
        ConsoleRouter firewall = new ConsoleRouter("00:11:22:33:44:03", "Firewall", FIREWALL_SERIAL);
        firewall.config.get("line aux 0").set(0, "authentication-mode none");
        return firewall;
    }

    private synchronized void factory() {
        config.clear();
        section("").addAll(Arrays.asList("dhcp enable", "ip http enable"));
        section("interface GigabitEthernet1/0/1").addAll(Arrays.asList("port link-mode route", "ip address dhcp-alloc", "nat outbound"));
        section("interface GigabitEthernet1/0/2").add("port link-mode route");
        section("interface GigabitEthernet1/0/3");
        section("interface Vlan-interface1").addAll(Arrays.asList("ip address 192.168.1.1 255.255.255.0", "dhcp server apply ip-pool h3c"));
        section("dhcp server ip-pool h3c").addAll(Arrays.asList("gateway-list 192.168.1.1", "network 192.168.1.0 mask 255.255.255.0",
                "address range 192.168.1.100 192.168.1.200", "dns-list 192.168.1.1"));
        section("line aux 0").add("authentication-mode scheme");
        section("line vty 0 63").add("authentication-mode scheme");
        section("local-user admin class manage").addAll(Arrays.asList("password simple " + PASSWORD, "service-type http", "service-type terminal"));
        view = null;
        console = "idle";
        confirming = null;
    }

    private List<String> section(String header) {
        List<String> lines = config.get(header);
        if (lines == null) {
            lines = new ArrayList<>();
            config.put(header, lines);
        }
        return lines;
    }

    private final StringBuilder typed = new StringBuilder();

    @Override
    protected synchronized void heard(String piece) {
        typed.append(piece);
        StringBuilder out = new StringBuilder();
        int end;
        while ((end = typed.indexOf("\n")) >= 0) {
            String line = typed.substring(0, end).trim();
            typed.delete(0, end + 1);
            out.append(line(line));
        }
        if (out.length() > 0) {
            send(out.toString());
        }
    }

    private String prompt() {
        if (view == null) {
            return "<" + sysname + ">";
        }
        if (view.isEmpty()) {
            return "[" + sysname + "]";
        }
        String label = view.startsWith("interface ") ? view.substring(10) : view.replace(' ', '-');
        return "[" + sysname + "-" + label + "]";
    }

    /** What the console prints for one typed line, ending with the next prompt. */
    private String line(String line) {
        switch (console) {
            case "idle":
                if (config.get("line aux 0").contains("authentication-mode scheme")) {
                    console = "user";
                    return "\r\nlogin: ";
                }
                console = "shell";
                return "\r\n" + prompt();
            case "user":
                if (line.isEmpty()) {
                    return "\r\nlogin: ";
                }
                user = line;
                console = "password";
                return line + "\r\nPassword: ";
            case "password":
                // The login takes only the user name admin and checks the typed password against
                // that user's simple password line, whereas a real console checks whichever local
                // user is named.
                boolean ok = "admin".equals(user) && config.get("local-user admin class manage").contains("password simple " + line);
                console = ok ? "shell" : "user";
                view = null;
                return ok ? "\r\n" + prompt() : "\r\n% Authentication failed.\r\nlogin: ";
            default:
                break;
        }
        String output = confirming != null ? confirm(line) : command(expand(line));
        return "\r\n" + (output.isEmpty() ? "" : output + "\r\n") + (confirming != null ? confirming : prompt());
    }

    /**
     * Abbreviations are expanded only from the fixed SHORT table, so any other shortened keyword
     * is passed on unchanged and usually ends as unrecognized, whereas a real console accepts any
     * prefix that names a single keyword.
     */
    private static String expand(String line) {
        String[] words = line.split("\\s+");
        StringBuilder full = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            String word = words[i];
            boolean value = i > 0 && Arrays.asList("simple", "user", "local-user", "name", "include").contains(words[i - 1]);
            if (!value && SHORT.containsKey(word) && !(i > 0 && words[i - 1].equals("include"))) {
                word = SHORT.get(word);
            }
            full.append(i > 0 ? " " : "").append(word);
        }
        return full.toString();
    }

    private String confirm(String answer) {
        String action = confirming.startsWith("This command will restore") ? "restore" : "reboot";
        confirming = null;
        if (!answer.equalsIgnoreCase("y")) {
            return "";
        }
        if (action.equals("restore")) {
            return "Restoring the factory default configuration. This process might take a few minutes. Please wait...\r\n"
                    + "Done. Please reboot the system to place the configuration in effect.";
        }
        // The device restarts on its factory configuration; the link drops with it.
        factory();
        drop(REBOOTED, 1000);
        return "Now rebooting, please wait...";
    }

    private String command(String line) {
        if (line.isEmpty()) {
            return "";
        }
        if (line.equals("return")) {
            view = null;
            return "";
        }
        if (line.equals("quit")) {
            if (view == null) {
                console = "idle";
                return "\r\n Line aux0 is available.\r\n\r\n Press ENTER to get started.";
            }
            view = view.isEmpty() ? null : view.contains(" rule ") ? view.substring(0, view.indexOf(" rule ")) : "";
            return "";
        }
        if (line.startsWith("display ")) {
            return display(line.substring(8));
        }
        if (view == null) {
            if (line.equals("system-view")) {
                view = "";
                return "System View: return to User View with Ctrl+Z.";
            }
            if (line.equals("restore factory-default")) {
                confirming = "This command will restore the system to the factory default configuration and clear the operation data. Continue [Y/N]:";
                return "";
            }
            if (line.equals("reboot force")) {
                confirming = "A forced reboot might cause the storage medium to be corrupted. Continue? [Y/N]:";
                return "";
            }
            return UNRECOGNIZED;
        }
        String header = viewOf(line);
        if (header != null) {
            view = header;
            section(header);
            return "";
        }
        if (line.startsWith("undo interface ")) {
            config.remove(viewOf(line.substring(5)));
            return "";
        }
        if (line.matches("(ip address|network [0-9]|gateway-list|dns-list|address range).*")
                && !line.matches("[a-z -]+ ([0-9]{1,3}\\.){3}[0-9]{1,3}( (mask )?([0-9]{1,3}\\.){3}[0-9]{1,3})?")
                && !line.equals("ip address dhcp-alloc") && !line.equals("ip address ppp-negotiate")) {
            return "% Invalid IP address.";
        }
        List<String> lines = section(view);
        String refused = refused(line, lines);
        if (refused != null) {
            return refused;
        }
        if (line.startsWith("undo ")) {
            String[] gone = line.substring(5).split(" ");
            lines.removeIf(kept -> startsWithWords(kept, gone));
            if (view.equals("security-policy ip")) {
                config.keySet().removeIf(h -> startsWithWords(h, ("security-policy ip " + line.substring(5)).split(" ")));
            }
            return "";
        }
        for (String one : ONE_OF) {
            if (line.matches(one + "( .*)?")) {
                lines.removeIf(kept -> kept.matches(one + "( .*)?"));
            }
        }
        lines.remove("undo " + line);
        if (!lines.contains(line)) {
            lines.add(line);
        }
        return "";
    }

    /**
     * What the console says to an address line that its mask or the view's pool network rules
     * out, or null when it takes the line.
     */
    private static String refused(String line, List<String> lines) {
        String[] w = line.split(" ");
        if (line.matches("(network \\S+ mask|ip address \\S+) ([0-9]{1,3}\\.){3}[0-9]{1,3}")) {
            long wildcard = ~MsgRouter.address(w[w.length - 1]) & 0xFFFFFFFFL;
            return (wildcard & (wildcard + 1)) == 0 ? null : "% Invalid mask " + w[w.length - 1] + ".";
        }
        if (!line.startsWith("address range ") || w.length != 4) {
            return null;
        }
        long start = MsgRouter.address(w[2]), end = MsgRouter.address(w[3]);
        if (start > end) {
            return "% The start IP address must not be greater than the end IP address.";
        }
        for (String kept : lines) {
            String[] pool = kept.split(" ");
            if (pool.length == 4 && pool[0].equals("network")) {
                long mask = MsgRouter.address(pool[3]), network = MsgRouter.address(pool[1]) & mask;
                if ((start & mask) != network || (end & mask) != network) {
                    return "% Invalid address range: not in the network of the pool.";
                }
            }
        }
        return null;
    }

    /** The view a line enters, or null when it enters none. */
    private String viewOf(String line) {
        String[] w = line.split(" ");
        if (w[0].equals("interface") && w.length > 1) {
            String name = line.substring(10).replace(" ", "");
            return "interface " + (name.startsWith("GE") ? "GigabitEthernet" + name.substring(2) : name);
        }
        if (w[0].equals("user-interface") && w.length > 2) {
            return w[1].equals("vty") ? "line vty 0 63" : "line " + w[1] + " " + w[2];
        }
        if (w[0].equals("local-user") && w.length == 4) {
            return "local-user " + w[1] + " class manage";
        }
        if (line.matches("(dhcp server ip-pool|object-group ip address|security-zone name|acl advanced) \\S+|security-policy ip")) {
            return line;
        }
        if (view.startsWith("security-policy ip") && line.matches("rule [0-9]+ name \\S+")) {
            return "security-policy ip " + line;
        }
        return null;
    }

    /** Each word of the line starts with the matching word of the given ones (console abbreviations). */
    private static boolean startsWithWords(String line, String[] words) {
        String[] have = line.split(" ");
        if (have.length < words.length) {
            return false;
        }
        for (int i = 0; i < words.length; i++) {
            if (!have[i].startsWith(words[i])) {
                return false;
            }
        }
        return true;
    }

    private String display(String what) {
        String filter = null;
        if (what.contains(" | include ")) {
            filter = what.substring(what.indexOf(" | include ") + 11).replace("\"", "");
            what = what.substring(0, what.indexOf(" | include "));
        }
        List<String> out = new ArrayList<>();
        if (what.equals("current-configuration")) {
            for (Map.Entry<String, List<String>> section : config.entrySet()) {
                out.add("#");
                if (!section.getKey().isEmpty()) {
                    out.add(section.getKey());
                }
                for (String line : section.getValue()) {
                    out.add(" " + line);
                }
            }
            out.add("#");
        } else if (what.equals("this")) {
            for (Map.Entry<String, List<String>> section : config.entrySet()) {
                String key = section.getKey();
                if (key.equals(view) || view != null && view.startsWith("line ") && key.startsWith("line ")) {
                    out.add("#");
                    out.add(" " + key);
                    for (String line : section.getValue()) {
                        out.add(" " + line);
                    }
                }
            }
            out.add("#");
        } else if (what.equals("users")) {
            out.add("  Idx  Line    Idle       Time              Pid  Type");
            // The session list is always this one fixed AUX line, whereas a real device lists the
            // lines actually in use with their real times.
            out.add("+ 81   AUX 0   00:00:00   Jan 01 00:00:00   195");
        } else if (what.startsWith("dev")) {
            out.add(" DEVICE_NAME          : " + sysname);
            out.add(" DEVICE_SERIAL_NUMBER : " + serial);
        } else if (what.equals("interface brief")) {
            out.add("Brief information on interfaces in route mode:");
            out.add("Interface            Link Protocol Primary IP      Description");
            for (String key : config.keySet()) {
                if (key.startsWith("interface GigabitEthernet") && config.get(key).contains("port link-mode route")) {
                    // Every route-mode GigabitEthernet port is reported UP with no primary
                    // address, whatever its lines say, whereas a real device shows the actual link
                    // state and the configured address.
                    out.add("GE" + key.substring(25) + "              UP   UP       --");
                }
            }
            out.add("Brief information on interfaces in bridge mode:");
            out.add("Interface            Link Speed   Duplex Type PVID Description");
            for (String key : config.keySet()) {
                if (key.startsWith("interface GigabitEthernet") && !config.get(key).contains("port link-mode route")) {
                    out.add("GE" + key.substring(25) + "              UP   1G(a)   F(a)   A    1");
                }
            }
        } else if (what.startsWith("dhcp client verbose interface ")) {
            String name = viewOf("interface " + what.substring(30));
            if (config.get(name) != null && config.get(name).contains("ip address dhcp-alloc")) {
                // The lease the upstream network hands out.
                out.add(name.substring(10) + " DHCP client information:");
                out.add(" Current state: BOUND");
                out.add(" Allocated IP: 198.51.100.20 255.255.255.0");
                out.add(" Default router: 198.51.100.1");
                out.add(" DNS servers: 198.51.100.1");
            }
        } else if (what.startsWith("interface Dialer")) {
            // No PPPoE server answers here, so the dialer never gets an address.
            out.add("Dialer0");
            out.add("Current state: DOWN");
            out.add("Internet protocol processing: Disabled");
        } else if (what.equals("dns server")) {
            out.add("Type:");
            out.add("  D: Dynamic    S: Static");
            out.add("DNS name server list:");
            out.add("  No.       Type  IP address");
            int no = 1;
            for (String line : config.get("")) {
                if (line.startsWith("dns server ")) {
                    out.add("  " + no++ + "         S     " + line.substring(11));
                }
            }
        } else {
            // Only the display commands above are known here; any other gives the
            // unrecognized-command message, whereas a real console answers many more.
            return UNRECOGNIZED;
        }
        StringBuilder text = new StringBuilder();
        for (String line : out) {
            if (filter == null || line.contains(filter)) {
                text.append(text.length() > 0 ? "\r\n" : "").append(line);
            }
        }
        return text.toString();
    }
}
