/*
 * Builds a serializable news item from one RSS item DOM element. The constructor reads the first
 * matching descendant of each tag through childText and uses the description when content:encoded
 * is missing. It also parses pubDate, and collects the categories, the first enclosure's url and
 * every img src found in the description and the content. The getters turn a missing title, text
 * or date into an empty string, while url, description, date and enclosure stay null. Dates are
 * parsed in the English RFC-822 form and shown with Brazilian Portuguese names.
 */
package br.com.solvovia.brainfeed.model;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Um item (noticia) de um feed RSS, lido do seu elemento &lt;item&gt;.
 */
public class Item implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Locale for the dates that are shown, so month names come out in Portuguese, as in "dez".
	 */
	private static final Locale BRASIL = new Locale("pt", "BR");
	/**
	 * Captures the src value of an img tag quoted with single or double quotes, in any letter
	 * case; for example, <img class="a" src='x.png'> yields x.png.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]+src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	private String title;
	private String url;
	private String description;
	private String text;
	private Date date;
	private List<String> category = new ArrayList<String>();
	private String enclosureUrl;
	private List<String> urlImage = new ArrayList<String>();

	public Item(Node node) {
		Element item = (Element) node;
		this.title = childText(item, "title");
		this.url = childText(item, "link");
		this.description = childText(item, "description");
		String content = childText(item, "content:encoded");
		// When both content:encoded and description are missing, text stays null and getText turns
		// it into "".
		this.text = content != null ? content : description;

		String pubDate = childText(item, "pubDate");
		if (pubDate != null) {
			try {
				// Locale.US lets English names such as "Sat" and "Dec" parse whatever the device
				// language, as in "Sat, 05 Dec 2026 10:00:00 -0300".
				this.date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).parse(pubDate);
			} catch (ParseException e) {
				// An unparsable value such as "ontem" leaves date null, so both date strings come
				// out as "".
				this.date = null;
			}
		}

		// getElementsByTagName searches every descendant in document order, so all categories are
		// taken, each one trimmed, with duplicates kept.
		NodeList categories = item.getElementsByTagName("category");
		for (int i = 0; i < categories.getLength(); i++) {
			this.category.add(categories.item(i).getTextContent().trim());
		}

		NodeList enclosures = item.getElementsByTagName("enclosure");
		if (enclosures.getLength() > 0) {
			// Only the first enclosure counts; a missing url attribute gives "" rather than null.
			this.enclosureUrl = ((Element) enclosures.item(0)).getAttribute("url");
		}

		// The description is scanned before the content, so its images come first, and an image
		// found in both is listed twice.
		for (String html : new String[] { description, content }) {
			if (html != null) {
				Matcher matcher = IMG_SRC.matcher(html);
				while (matcher.find()) {
					this.urlImage.add(matcher.group(1));
				}
			}
		}
	}

	/**
	 * Returns the trimmed text of the first descendant whose tag name matches exactly, prefix
	 * included, or null when there is none.
	 */
	private static String childText(Element item, String tag) {
		NodeList nodes = item.getElementsByTagName(tag);
		return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
	}

	public String getTitle() {
		return title != null ? title : "";
	}

	public String getUrl() {
		return url;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * O corpo completo: content:encoded, senao a descricao.
	 */
	public String getText() {
		return text != null ? text : "";
	}

	public Date getDate() {
		return date;
	}

	public String getDateString() {
		// Formats in the default time zone, so the hour shown depends on the device; a null date
		// gives "".
		return date != null ? new SimpleDateFormat("dd/MM/yyyy HH:mm", BRASIL).format(date) : "";
	}

	/**
	 * Nome curto do mes, como "dez".
	 */
	public String getDateMonthString() {
		// Any dot is removed from the short month name, so a value such as "dez." becomes "dez".
		return date != null ? new SimpleDateFormat("MMM", BRASIL).format(date).replace(".", "") : "";
	}

	public List<String> getCategory() {
		// Returns the list itself, so changes made by a caller are seen by this item.
		return category;
	}

	public String getEnclosureUrl() {
		return enclosureUrl;
	}

	public List<String> getUrlImage() {
		return urlImage;
	}
}
