package net.jalnero.smgt.cli;

import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.omg.CORBA.ORB;

/**
 * The CLI process: holds the ORB the command classes share and runs one command of a command
 * class. A command is a public method (Map env, PrintWriter out, PrintWriter err, arguments...);
 * int arguments are given as numbers and a last String[] argument takes the remaining words.
 * Usage: Main commandsClass command [arguments...]; for a Component class the command is start,
 * stop, enable, disable, reconfig, status (exits with the status) or version.
 */
public class Main {
    private static ORB orb;

    public static synchronized ORB getOrb() {
        if (orb == null)
            orb = ORB.init(new String[0], null);
        return orb;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: Main commandsClass command [arguments...]");
            System.exit(1);
        }
        PrintWriter out = new PrintWriter(System.out, true);
        PrintWriter err = new PrintWriter(System.err, true);
        Object target = Class.forName(args[0]).newInstance();
        int rc = target instanceof Component ? run((Component) target, args[1], out)
            : run(target, args[1], Arrays.copyOfRange(args, 2, args.length), new HashMap(), out, err);
        out.flush();
        err.flush();
        System.exit(rc);
    }

    /** Runs an operation of a component as the CLI does; 0, or the status for "status", 1 for an unknown one. */
    public static int run(Component component, String operation, PrintWriter out) throws Component.Error {
        switch (operation) {
        case "start": component.start(out); return 0;
        case "stop": component.stop(out, 0); return 0;
        case "enable": component.enable(out); return 0;
        case "disable": component.disable(out); return 0;
        case "reconfig": component.reconfig(out); return 0;
        case "status": int status = component.getStatus(); out.println(status); return status;
        case "version": out.println(component.getVersion()); return 0;
        }
        out.println("No operation " + operation);
        return 1;
    }

    /** Runs the named command on commands; 0 when it ran, 1 when no command takes these arguments. */
    public static int run(Object commands, String command, String[] words, Map env,
                          PrintWriter out, PrintWriter err) throws Exception {
        for (Method m : commands.getClass().getMethods()) {
            Class[] types = m.getParameterTypes();
            int n = types.length - 3;
            boolean rest = n > 0 && types[types.length - 1] == String[].class;
            if (!m.getName().equals(command) || n < 0 || (rest ? words.length < n - 1 : words.length != n))
                continue;
            Object[] params = new Object[types.length];
            params[0] = env;
            params[1] = out;
            params[2] = err;
            for (int i = 0; i < n; i++) {
                if (rest && i == n - 1)
                    params[3 + i] = Arrays.copyOfRange(words, i, words.length);
                else
                    params[3 + i] = types[3 + i] == int.class ? Integer.valueOf(words[i]) : words[i];
            }
            m.invoke(commands, params);
            return 0;
        }
        err.println("No command " + command + " taking " + words.length + " arguments");
        return 1;
    }
}
