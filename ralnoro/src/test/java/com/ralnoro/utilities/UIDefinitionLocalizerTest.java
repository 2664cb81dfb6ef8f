/*
 * Runs UIDefinitionLocalizer with the prefix field.aml over a temporary folder holding two
 * uiDefinition XML files, a text file and custom.properties, then checks the rewritten XML and the
 * properties. Text in title, app-title, label and errmsg elements becomes a message element. Its
 * key is the prefix plus the text in lower case, with dots between words, and its value is the
 * text in title case in the properties. A second run must leave the properties equal and the
 * folder at four files.
 */
package com.ralnoro.utilities;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UIDefinitionLocalizerTest {

    /**
     * The DOCTYPE line must still be present after rewriting.
     */
    private static final String DOCTYPE = "<?xml version=\"1.0\"?>\n<!DOCTYPE uiDefinition SYSTEM \"uiDefinition.dtd\">\n";

    private static Properties load(Path file) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file.toFile())) {
            properties.load(in);
        }
        return properties;
    }

    @Test
    void localizesAFolderAndKeepsItsKeysInItsCustomProperties(@TempDir Path folder) throws Exception {
        // Written as ISO-8859-1, the encoding Properties.load reads, and the existing value is
        // expected back in title case as Kept Value.
        Files.write(folder.resolve("custom.properties"), "field.aml.existing=kept value\n".getBytes(StandardCharsets.ISO_8859_1));
        Files.write(folder.resolve("party.xml"), (DOCTYPE
            + "<uiDefinition><title>party details</title>"
            + "<field><label>Account No.</label><errmsg>value is required</errmsg></field>"
            + "<field><label><message key=\"field.aml.done\"/></label></field>"
            + "<field><label>   </label></field>"
            + "</uiDefinition>").getBytes(StandardCharsets.UTF_8));
        Files.write(folder.resolve("case.xml"), (DOCTYPE
            + "<uiDefinition><app-title>case screen</app-title>"
            + "<field><label>risk\n  score</label></field></uiDefinition>").getBytes(StandardCharsets.UTF_8));
        // Files that do not end in .xml are not rewritten.
        Files.write(folder.resolve("notes.txt"), "<label>not xml</label>".getBytes(StandardCharsets.UTF_8));

        new UIDefinitionLocalizer("field.aml", folder.toString()).localize();

        String party = new String(Files.readAllBytes(folder.resolve("party.xml")), StandardCharsets.UTF_8);
        assertTrue(party.contains("<!DOCTYPE uiDefinition SYSTEM \"uiDefinition.dtd\">"), party);
        assertTrue(party.contains("<title><message key=\"field.aml.party.details\"/></title>"), party);
        assertTrue(party.contains("<label><message key=\"field.aml.account.no\"/></label>"), party);
        assertTrue(party.contains("<errmsg><message key=\"field.aml.value.is.required\"/></errmsg>"), party);
        assertTrue(party.contains("<label><message key=\"field.aml.done\"/></label>"), party);
        assertTrue(party.contains("<label>   </label>"), party);
        String caseXml = new String(Files.readAllBytes(folder.resolve("case.xml")), StandardCharsets.UTF_8);
        assertTrue(caseXml.contains("<app-title><message key=\"field.aml.case.screen\"/></app-title>"), caseXml);
        assertTrue(caseXml.contains("<label><message key=\"field.aml.risk\"/></label>"), caseXml);
        assertEquals("<label>not xml</label>", new String(Files.readAllBytes(folder.resolve("notes.txt")), StandardCharsets.UTF_8));

        // The first line is skipped because it is not a key line, and the remaining keys are
        // expected in sorted order.
        List<String> lines = Files.readAllLines(folder.resolve("custom.properties"), StandardCharsets.ISO_8859_1);
        assertEquals(Arrays.asList("field.aml.account.no=Account No.", "field.aml.case.screen=Case Screen",
            "field.aml.existing=Kept Value", "field.aml.party.details=Party Details", "field.aml.risk=Risk",
            "field.aml.value.is.required=Value Is Required"), lines.subList(1, lines.size()));
        Properties properties = load(folder.resolve("custom.properties"));

        // A second run over the already localized folder must change no property.
        new UIDefinitionLocalizer("field.aml", folder.toString()).localize();
        assertEquals(properties, load(folder.resolve("custom.properties")));
        try (java.util.stream.Stream<Path> files = Files.list(folder)) {
            // No extra files are created, so the folder still holds the four files written above.
            assertEquals(4, files.count());
        }
    }
}
