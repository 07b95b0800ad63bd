// Stands in for the app's REST server (not available here) at build time: writes the bundle of the
// standalone flavour's guide (its standalone_product_identifier, read from the flavour's values
// file, system property flavour.values) as the asset the flavour ships,
// <flavour.assets>/<product identifier>.zip, made by the stand-in's own bundle builder from its seed
// data. Not a test: Maven runs it under Robolectric (for its SQLite) before the flavours' resource
// APKs are built (pom.xml, execution standalone-bundle).
package com.sydato.standin;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

@RunWith(RobolectricTestRunner.class)
public class StandaloneBundle {

    @Test
    public void write() throws Exception {
        Document values = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(System.getProperty("flavour.values")));
        String productIdentifier = XPathFactory.newInstance().newXPath()
                .evaluate("/resources/string[@name='standalone_product_identifier']", values);
        // The bundled guide's server is the one the app's hosts name when it runs ("{server}" of the
        // seed data is left empty).
        StandInData data = new StandInData("");
        JsonObject guide = data.published(data.guideByProductIdentifier(productIdentifier));
        File zip = new File(System.getProperty("flavour.assets"), productIdentifier + ".zip");
        zip.getParentFile().mkdirs();
        Files.write(zip.toPath(), new GuideBundleBuilder(data, guide).zip());
    }
}
