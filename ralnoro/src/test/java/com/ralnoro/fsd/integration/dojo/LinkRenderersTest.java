/*
 * Tests the two link column renderer factories as the data grid reaches them. Spring scans the
 * dojo package once per class, the factory whose getRendererId matches is picked, and the tests
 * assert on the JavaScript text each renderer writes for a UIContext. Renderer arguments are
 * colon-separated parts followed by name=value pairs. The pair values come from quoted literals,
 * bracketed row columns or context fields. The context name chooses the redirect call. The tests
 * also check that factories return null for a wrong id or too few parts.
 */
package com.ralnoro.fsd.integration.dojo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ralnoro.solutions.cpb.runtime.UIContext;
import com.ralnoro.solutions.cpb.screendefs.DataGridColumnRenderer;
import com.ralnoro.solutions.cpb.web.datagrid.DataGridColumnRendererFactory;

import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/** The renderers as the data grid gets them: factories found by Spring's scan, asked by renderer id. */
class LinkRenderersTest {

    /**
     * Shared by every test; it is opened in scan and closed in close, so a test must not close it.
     */
    private static AnnotationConfigApplicationContext spring;

    @BeforeAll
    static void scan() {
        spring = new AnnotationConfigApplicationContext("com.ralnoro.fsd.integration.dojo");
    }

    @AfterAll
    static void close() {
        spring.close();
    }

    /**
     * Returns the renderer from the first factory with a matching id, or null when no factory has
     * that id.
     */
    private static DataGridColumnRenderer renderer(String rendererId, String args) {
        for (DataGridColumnRendererFactory factory : spring.getBeansOfType(DataGridColumnRendererFactory.class).values()) {
            if (factory.getRendererId().equals(rendererId)) {
                return factory.createColumnRenderer(rendererId, "grid", "col", args);
            }
        }
        return null;
    }

    @Test
    void entityLinkWithPairsFromLiteralRowAndContext() {
        UIContext context = new UIContext("case");
        context.setValue("SSC", Arrays.asList("SSC01", "SSC02"));
        context.setValue("TYPE", "Customer");
        context.setValue("CASE.ID", "C'1");
        // PARTY, TYPE, SSC and PARTY_ID fill the first four parts, and the rest are pairs: a
        // quoted literal, a bracketed row column, a context field and a name that is absent from
        // the context.
        DataGridColumnRenderer renderer = renderer("fcs_entityLinkRenderer", "PARTY:TYPE:SSC:PARTY_ID:tab='main':acct=[ACCT_NO]:case=CASE.ID:gone=MISSING");

        String js = renderer.getJavaScriptFunction(context);
        // The function name joins the renderer id and the argument text, with each =, ', [, ], :
        // and . turned into an underscore, so tab='main':acct becomes tab__main__acct.
        assertTrue(js.startsWith("function fcs_entityLinkRenderer_PARTY_TYPE_SSC_PARTY_ID_tab__main__acct__ACCT_NO__case_CASE_ID_gone_MISSING(rowData, data, node, options) {\n"), js);
        // The type is read from the context at render time and gives a fixed prefix that is joined
        // to the row's PARTY_ID.
        assertTrue(js.contains("var entityId = 'PTY-' + rowData['PARTY_ID'];"), js);
        // SSC holds a list in the context, and only its first element, SSC01, is used.
        assertTrue(js.contains("ViewObject.do?objectType=PARTY&readOnly=false&popup=false&id=' + encodeURIComponent(entityId) + '&ssc=' + encodeURIComponent('SSC01') + '"), js);
        assertTrue(js.contains("&tab=' + encodeURIComponent('main') + '"), js);
        assertTrue(js.contains("&acct=' + encodeURIComponent(rowData['ACCT_NO']) + '"), js);
        // The context value C'1 has its quote escaped with a backslash inside the JavaScript
        // string literal.
        assertTrue(js.contains("&case=' + encodeURIComponent('C\\'1') + '"), js);
        // A name that is missing from the context is sent as the literal text of the name.
        assertTrue(js.contains("&gone=' + encodeURIComponent('MISSING') + '"), js);
        // The case context leads to Case.redirect, while the next test shows admin using
        // window.location.href and efile using EFiling.redirect.
        assertTrue(js.contains("      Case.redirect(url);\n"), js);
        // The getFSDPrefix helper is left out when the type was already resolved at render time.
        assertFalse(js.contains("function getFSDPrefix"), js);
    }

    @Test
    void entityLinkWithRowTypesAndNoRedirectFunction() {
        UIContext context = new UIContext("admin");
        // A bracketed type is read per row, so the prefix is worked out in the browser by
        // getFSDPrefix, and that helper is emitted into the output.
        String bracketed = renderer("fcs_entityLinkRenderer", "ALERT:[TYPE_COL]:SSC:ID").getJavaScriptFunction(context);
        assertTrue(bracketed.contains("var entityId = '' + getFSDPrefix(rowData['TYPE_COL']) + '' + rowData['ID'];"), bracketed);
        assertTrue(bracketed.contains("function getFSDPrefix(fsdType, category) {"), bracketed);
        assertTrue(bracketed.contains("      window.location.href = url;\n"), bracketed);

        // Alert[CATEGORY] passes the literal type Alert and takes the category from a row column.
        String alert = renderer("fcs_entityLinkRenderer", "ALERT:Alert[CATEGORY]:SSC:ID").getJavaScriptFunction(new UIContext("efile"));
        assertTrue(alert.contains("getFSDPrefix('Alert',rowData['CATEGORY'] )"), alert);
        assertTrue(alert.contains("      EFiling.redirect(url);\n"), alert);
    }

    @Test
    void genericLinkWithIdAndLiteralPairs() {
        UIContext context = new UIContext("case");
        context.setValue("MODE", "view");
        String js = renderer("fcs_genericLinkRenderer", "AccountDetails:ACC:accountId=ACCOUNT_ID:tab='summary':mode=MODE:none=NOPE")
            .getJavaScriptFunction(context);
        // The second part, ACC, becomes the prefix of the id value in the first pair.
        assertTrue(js.contains("   var accountId = 'ACC-' + rowData['ACCOUNT_ID'];\n"), js);
        assertTrue(js.contains("var url = 'CPBGenericViewer.do?uiDefinitionName=AccountDetails"), js);
        assertTrue(js.contains("&accountId=' + encodeURIComponent(accountId) + '"), js);
        assertTrue(js.contains("&tab=' + encodeURIComponent('summary') + '"), js);
        assertTrue(js.contains("&mode=' + encodeURIComponent('view') + '"), js);
        // Unlike the entity renderer, the generic renderer drops a pair whose context name is
        // missing.
        assertFalse(js.contains("none="), js);
        assertTrue(js.endsWith("   node.appendChild(a);\n}"), js);
    }

    @Test
    void factoriesRefuseOtherIdsAndTooFewParts() {
        FSDDataGridEntityLinkColumnRendererFactory entity = spring.getBean(FSDDataGridEntityLinkColumnRendererFactory.class);
        FSDDataGridGenericLinkColumnRendererFactory generic = spring.getBean(FSDDataGridGenericLinkColumnRendererFactory.class);
        // A factory returns null for an id other than its own, even when the argument count would
        // fit.
        assertNull(entity.createColumnRenderer("fcs_genericLinkRenderer", "g", "c", "A:B:C:D"));
        // The entity factory returns null for three parts, one short of the four it needs.
        assertNull(entity.createColumnRenderer("fcs_entityLinkRenderer", "g", "c", "A:B:C"));
        assertNull(generic.createColumnRenderer("fcs_entityLinkRenderer", "g", "c", "A:B:id=ID"));
        // The generic factory returns null for two parts.
        assertNull(generic.createColumnRenderer("fcs_genericLinkRenderer", "g", "c", "A:B"));
        // The scan finds exactly these two factories.
        assertEquals(2, spring.getBeansOfType(DataGridColumnRendererFactory.class).size());
    }
}
