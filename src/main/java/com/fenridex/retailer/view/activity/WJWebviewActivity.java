package com.fenridex.retailer.view.activity;

/**
 * The questionnaire page (extras url and qid).
 */
public class WJWebviewActivity extends WebviewActivity {

    @Override
    protected String getTitleText() {
        return "问卷调查";
    }
}
