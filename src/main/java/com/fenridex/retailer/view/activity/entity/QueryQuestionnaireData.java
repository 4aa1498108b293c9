/*
 * Maps a questionnaire list reply as three nested read-only levels: the outer object holds
 * returnCode and returnData, returnData holds the list, and each DataBean holds one questionnaire.
 * No getter guards against absence. getReturnData().getData() throws NullPointerException when
 * returnData is null and returns null when data is missing.
 */
package com.fenridex.retailer.view.activity.entity;

import java.util.List;

/**
 * Reply of queryListQuestionnaireAction.do: a page of questionnaires.
 */
public class QueryQuestionnaireData {
    private String returnCode;
    private ReturnDataBean returnData;

    public String getReturnCode() {
        return returnCode;
    }

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    public static class ReturnDataBean {
        private List<DataBean> data;

        public List<DataBean> getData() {
            return data;
        }

        public static class DataBean {
            private String id;
            private String name;
            private String url;
            private String forceis;
            /**
             * A flag kept as text, like forceis; no accepted values are fixed here.
             */
            private String answeredIs;
            private String answeredDate;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getUrl() {
                return url;
            }

            public String getForceis() {
                return forceis;
            }

            public String getAnsweredIs() {
                return answeredIs;
            }

            public String getAnsweredDate() {
                return answeredDate;
            }
        }
    }
}
