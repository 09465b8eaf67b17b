package net.jalnero.smgt.sae.router.junos;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalnero.smgt.sae.router.junos.rpc.MplsLsp;

/**
 * An MPLS LSP event taken from the body of a syslog message, for example
 * "RPD_MPLS_LSP_UP: MPLS LSP lsp1 up on primary(path1) Route 10.0.0.1 10.0.0.2 Bandwidth 10000000":
 * the event type before the colon, the LSP name after "LSP", the path name in parentheses, the
 * route after "Route" and the bandwidth after "Bandwidth" ("0" when absent).
 */
public class LspSyslogMessage {
	private static final String PREFIX = "RPD_MPLS_LSP";
	private static final Pattern TYPE = Pattern.compile("^(" + PREFIX + "\\w*):");
	private static final Pattern NAME = Pattern.compile("\\bLSP\\s+(\\S+)");
	private static final Pattern PATH = Pattern.compile("\\(([^)]*)\\)");
	private static final Pattern ROUTE = Pattern.compile("\\bRoute\\s+(.*?)\\s*(?:\\bBandwidth\\b|$)");
	private static final Pattern BANDWIDTH = Pattern.compile("\\bBandwidth\\s+(\\S+)");

	private final String type;
	private final MplsLsp lsp;

	public static boolean isLspMessage(String body) {
		return body != null && body.startsWith(PREFIX);
	}

	public String getType() {
		return type;
	}

	public MplsLsp getLsp() {
		return lsp;
	}

	public String toString() {
		return type + ' ' + lsp;
	}

	public LspSyslogMessage(String body) throws ParseException {
		Matcher type = TYPE.matcher(body);
		Matcher name = NAME.matcher(body);
		if (!type.find() || !name.find())
			throw new ParseException("Not an MPLS LSP syslog message: " + body, 0);
		this.type = type.group(1);
		lsp = new MplsLsp(find(PATH, body, ""), find(ROUTE, body, ""), name.group(1),
			find(BANDWIDTH, body, "0"));
	}

	private static String find(Pattern p, String body, String otherwise) {
		Matcher m = p.matcher(body);
		return m.find() ? m.group(1) : otherwise;
	}
}
