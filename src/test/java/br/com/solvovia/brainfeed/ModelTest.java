/*
 * Plain JUnit tests of the models, run without the Android host. They build an Item from a parsed
 * XML item element and check both the empty defaults of a bare item and the values of a full one.
 * They also read Settings from JSON and write it back, comparing the two as JSON trees so that
 * field order and spacing do not matter.
 */
package br.com.solvovia.brainfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.solvovia.brainfeed.model.Item;
import br.com.solvovia.brainfeed.model.Settings;

import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

public class ModelTest {

	static Item item(String xml) throws Exception {
		// The parsed document element is the item itself, and the default factory is not
		// namespace-aware.
		return new Item(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
	}

	@Test
	public void itemReadsWhatTheFeedGivesAndNoMore() throws Exception {
		// "ontem" is not an RFC-822 date, so the date stays null; the missing title and text
		// become "", while description and enclosure stay null.
		Item bare = item("<item><pubDate>ontem</pubDate></item>");
		assertEquals("", bare.getTitle());
		assertEquals("", bare.getText());
		assertNull(bare.getDescription());
		assertNull(bare.getDate());
		assertEquals("", bare.getDateString());
		assertTrue(bare.getCategory().isEmpty() && bare.getUrlImage().isEmpty());
		assertNull(bare.getEnclosureUrl());

		// " T " trims to "T". With no content:encoded, the text falls back to the description,
		// where the parser has decoded the escaped img tag, so the pattern finds x.png in single
		// quotes. The categories keep their order.
		Item full = item("<item><title> T </title><link>L</link><pubDate>Sat, 05 Dec 2026 10:00:00 -0300</pubDate><category>A</category>"
				+ "<category>B</category><description>D &lt;img src='x.png'&gt;</description><enclosure url='e.jpg'/></item>");
		assertEquals("T", full.getTitle());
		assertEquals("D <img src='x.png'>", full.getText());
		assertEquals(Arrays.asList("A", "B"), full.getCategory());
		assertEquals(Arrays.asList("x.png"), full.getUrlImage());
		assertEquals("e.jpg", full.getEnclosureUrl());
		// December's short Portuguese name, without a dot.
		assertEquals("dez", full.getDateMonthString());
	}

	@Test
	public void settingsReadEveryFieldAndWriteItBack() {
		String json = "{\"id\":7,\"name\":\"a\",\"infoURL\":\"b\",\"pushServiceId\":\"c\",\"pushServiceName\":\"d\",\"pushServiceToken\":\"e\","
				+ "\"pushServiceURL\":\"f\",\"webSiteURL\":\"g\",\"logoHeaderURL\":\"h\",\"logoSplashURL\":\"i\",\"analyticsCode\":\"j\","
				+ "\"publishName\":\"k\",\"publishDescription\":\"l\",\"facebookAppId\":\"m\",\"facebookAppSecret\":\"n\",\"gcmProjectId\":\"o\","
				+ "\"screenshotURLs\":[\"p\"],\"modules\":[{\"name\":\"q\",\"type\":\"WEBVIEW\",\"url\":\"r\",\"iconURL\":\"s\",\"headerColor\":\"t\","
				+ "\"decorator\":\"u\",\"jsInjection\":\"v\",\"showShare\":false,\"properties\":{\"SUBSCRIBER\":\"true\"}}]}";
		// Every field, the nested module and its property map keyed by the enum name included,
		// must survive the round trip; a field that is lost or renamed breaks the equality.
		assertEquals(JsonParser.parseString(json), JsonParser.parseString(new Settings(json).fromJson()));
	}
}
