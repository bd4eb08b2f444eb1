/*
 * Stand-in for the seller's web service (SOAP at /service.php, report page at /generate_report.php)
 * and for the public currency-rate service (ConversionRate, reached through http.proxyHost and
 * http.proxyPort pointed at this server). Keeps everything in memory. Its customer check always
 * answers ValidUser false: nothing here grants the use of the creator.
 *
 * Run: java stubs/ServiceStub.java PORT
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The server and its in-memory customers and containers
 */
public class ServiceStub
{
	private static final String LambNs = "http://creator-service.example/service/";
	private static final String RateNs = "http://www.webserviceX.NET/";
	/**
	 * Fields of a customer, in the order the WSDL gives them
	 */
	private static final String[] CustomerFields = { "DbKey", "Email", "PPUserName", "PPPassword", "PPSignature" };
	/**
	 * Report columns: container fields as the WSDL names them
	 */
	private static final String[] ReportFields = { "Id", "Name", "Description", "Price", "CurrencyCode",
		"SellingOption", "RoyaltyOption", "TerminateDate", "DateCreated", "DateModified", "State" };
	/**
	 * Units of each currency per US dollar
	 */
	private static final Map<String, Double> PerUsd = Map.of("AUD", 1.5, "CAD", 1.35, "EUR", 0.9,
		"GBP", 0.8, "JPY", 150.0, "USD", 1.0);

	/**
	 * Customers by DB key
	 */
	private static final Map<String, Map<String, String>> __customers = new LinkedHashMap<>();
	/**
	 * Containers by unique id (Lcid), each with its fields, DbKey, Id and State
	 */
	private static final Map<String, Map<String, String>> __containers = new LinkedHashMap<>();
	private static int __lastId;

	/**
	 * Start the server on localhost at the port given
	 */
	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), Integer.parseInt(args[0])), 0);
		server.createContext("/", ServiceStub::handle);
		server.start();
		System.out.println("ServiceStub listening on 127.0.0.1:" + args[0]);
	}
	/**
	 * One request: the report page, the web service or the currency service
	 */
	private static synchronized void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath();
		try
		{
			if (path.equals("/generate_report.php"))
			{
				reply(exchange, 200, "text/html; charset=utf-8", report(exchange.getRequestURI().getRawQuery()));
				return;
			}
			// Operation element in the SOAP body
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = child(factory.newDocumentBuilder().parse(new ByteArrayInputStream(exchange.getRequestBody().readAllBytes())).getDocumentElement(), "Body");
			Element operation = body == null ? null : child(body, null);
			String name = operation == null ? "" : operation.getLocalName();
			String result;
			if (path.equals("/service.php") && name.equals("SynchronizeCustomer"))
				result = synchronizeCustomer(child(operation, "customer"));
			else if (path.equals("/service.php") && name.equals("AddNewContainer"))
				result = element("AddNewContainerResult", String.valueOf(addNewContainer(child(operation, "lambcase"), text(operation, "dbKey"))));
			else if (path.equals("/service.php") && name.equals("TerminateLambcase"))
				result = element("TerminateLambcaseResult", String.valueOf(terminate(text(operation, "lcid"), text(operation, "name"))));
			else if (!path.equals("/service.php") && name.equals("ConversionRate"))
			{
				String from = text(operation, "FromCurrency"), to = text(operation, "ToCurrency");
				if (!PerUsd.containsKey(from) || !PerUsd.containsKey(to))
					throw new IllegalArgumentException("Unknown currency");
				result = element("ConversionRateResult", String.valueOf(PerUsd.get(to) / PerUsd.get(from)));
			}
			else
				throw new IllegalArgumentException("Unknown operation " + name + " at " + path);
			String namespace = name.equals("ConversionRate") ? RateNs : LambNs;
			soap(exchange, 200, "<" + name + "Response xmlns=\"" + namespace + "\">" + result + "</" + name + "Response>");
		}
		catch (Exception e)
		{
			soap(exchange, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage())) + "</faultstring></soap:Fault>");
		}
	}
	/**
	 * Record the customer under its DB key and answer it back, never valid
	 */
	private static String synchronizeCustomer(Element customer)
	{
		Map<String, String> fields = fields(customer);
		__customers.put(fields.getOrDefault("DbKey", ""), fields);
		StringBuilder answer = new StringBuilder();
		for (String field : CustomerFields)
			if (fields.containsKey(field))
				answer.append(element(field, fields.get(field)));
		// The licence check: always refused
		answer.append(element("ValidUser", "false"));
		return "<SynchronizeCustomerResult>" + answer + "</SynchronizeCustomerResult>";
	}
	/**
	 * Record the container under the DB key; its id, or 0 when it has no Lcid
	 */
	private static int addNewContainer(Element lambcase, String dbKey)
	{
		Map<String, String> fields = fields(lambcase);
		String lcid = fields.getOrDefault("Lcid", "");
		if (lcid.isEmpty())
			return 0;
		// A container registered again keeps its id
		Map<String, String> old = __containers.get(lcid);
		fields.put("Id", old != null ? old.get("Id") : String.valueOf(++__lastId));
		fields.put("DbKey", dbKey);
		fields.put("State", "active");
		__containers.put(lcid, fields);
		return Integer.parseInt(fields.get("Id"));
	}
	/**
	 * Mark the container with that id and name terminated; false when there is none
	 */
	private static boolean terminate(String lcid, String name)
	{
		Map<String, String> fields = __containers.get(lcid);
		if (fields == null || !fields.getOrDefault("Name", "").equals(name))
			return false;
		fields.put("State", "terminated");
		return true;
	}
	/**
	 * HTML table of the containers of the customer whose DB key is the query's id
	 */
	private static String report(String query)
	{
		String dbKey = "";
		for (String pair : query == null ? new String[0] : query.split("&"))
			if (pair.startsWith("id="))
				dbKey = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
		Map<String, String> customer = __customers.getOrDefault(dbKey, Map.of());
		StringBuilder html = new StringBuilder("<html><head><title>Activity report</title></head><body>");
		html.append("<h1>Containers of ").append(escape(customer.getOrDefault("Email", dbKey))).append("</h1><table border=\"1\"><tr>");
		for (String field : ReportFields)
			html.append("<th>").append(field).append("</th>");
		html.append("</tr>");
		for (Map<String, String> fields : __containers.values())
		{
			if (!fields.get("DbKey").equals(dbKey))
				continue;
			html.append("<tr>");
			for (String field : ReportFields)
				html.append("<td>").append(escape(fields.getOrDefault(field, ""))).append("</td>");
			html.append("</tr>");
		}
		return html.append("</table></body></html>").toString();
	}
	/**
	 * Child elements' texts by local name
	 */
	private static Map<String, String> fields(Element parent)
	{
		Map<String, String> fields = new LinkedHashMap<>();
		for (Node node = parent == null ? null : parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element)
				fields.put(node.getLocalName(), node.getTextContent().trim());
		return fields;
	}
	/**
	 * First child element with the local name, or the first of any name when null
	 */
	private static Element child(Element parent, String name)
	{
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling())
			if (node instanceof Element && (name == null || name.equals(node.getLocalName())))
				return (Element)node;
		return null;
	}
	/**
	 * Text of a child element, empty when missing
	 */
	private static String text(Element parent, String name)
	{
		Element element = child(parent, name);
		return element == null ? "" : element.getTextContent().trim();
	}
	/**
	 * An element with escaped text, in the default namespace
	 */
	private static String element(String name, String text)
	{
		return "<" + name + ">" + escape(text) + "</" + name + ">";
	}
	/**
	 * Text with XML and HTML's special characters escaped
	 */
	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
	/**
	 * A SOAP 1.1 envelope around the body's content
	 */
	private static void soap(HttpExchange exchange, int status, String content) throws IOException
	{
		reply(exchange, status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
			+ content + "</soap:Body></soap:Envelope>");
	}
	/**
	 * Send a whole answer
	 */
	private static void reply(HttpExchange exchange, int status, String type, String text) throws IOException
	{
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}
