package com.fenridex.retailer.view.activity.salesman.bean;

import java.util.List;

/**
 * Reply of activityDetail (Gson): one incentive-activity participation.
 */
public class IncentiveActivityDetailData {
    private ReturnDataBean returnData;

    public ReturnDataBean getReturnData() {
        return returnData;
    }

    /**
     * The participation: images, video covers and, by the same position, the video play urls.
     */
    public static class ReturnDataBean {
        private String participateId;
        private String name;
        private String participateTime;
        private String msg;
        private List<String> images;
        private List<VideosBean> videos;
        private List<String> videoPlayerUrls;

        public String getParticipateId() {
            return participateId;
        }

        public String getName() {
            return name;
        }

        public String getParticipateTime() {
            return participateTime;
        }

        public String getMsg() {
            return msg;
        }

        public List<String> getImages() {
            return images;
        }

        public List<VideosBean> getVideos() {
            return videos;
        }

        public List<String> getVideoPlayerUrls() {
            return videoPlayerUrls;
        }

        /**
         * One video of the participation: its cover image.
         */
        public static class VideosBean {
            private String coverImgUrl;

            public String getCoverImgUrl() {
                return coverImgUrl;
            }
        }
    }
}
