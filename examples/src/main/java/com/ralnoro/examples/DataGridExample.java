package com.ralnoro.examples;

import com.ralnoro.solutions.cpb.runtime.UIContext;
import com.ralnoro.solutions.cpb.screendefs.DataGridColumnRenderer;
import com.ralnoro.solutions.cpb.web.datagrid.DataGridColumnRendererFactory;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Does the data grid's part: finds the renderer factories by Spring's component scan, asks the one
 * whose renderer id matches for a column renderer, and prints the JavaScript cell function it
 * writes for a UI context.
 */
public class DataGridExample {

    public static void main(String[] args) {
        UIContext context = new UIContext("case");
        context.setValue("SSC_KEY", "SSC01");
        context.setValue("PARTY_TYPE", "Customer");
        context.setValue("CASE.CASE_ID", "C-42");
        try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext("com.ralnoro.fsd.integration.dojo")) {
            print(spring, context, "fcs_entityLinkRenderer", "PARTY:PARTY_TYPE:SSC_KEY:PARTY_ID:caseId=CASE.CASE_ID:tab='details'");
            print(spring, context, "fcs_genericLinkRenderer", "AccountDetails:ACC:accountId=ACCOUNT_ID:caseId=CASE.CASE_ID");
        }
    }

    private static void print(AnnotationConfigApplicationContext spring, UIContext context, String rendererId, String rendererArgs) {
        for (DataGridColumnRendererFactory factory : spring.getBeansOfType(DataGridColumnRendererFactory.class).values()) {
            if (factory.getRendererId().equals(rendererId)) {
                DataGridColumnRenderer renderer = factory.createColumnRenderer(rendererId, "grid", "column", rendererArgs);
                System.out.println(renderer.getJavaScriptFunction(context));
                System.out.println();
            }
        }
    }
}
