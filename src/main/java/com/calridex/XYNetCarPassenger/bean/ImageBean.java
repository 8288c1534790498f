/*
 * The uploaded files are nested three deep: response, then files, then each entry's filePath. The
 * first path is getResponse().getFiles().get(0).getFilePath(), and each step can be null, or empty
 * for the list.
 */
package com.calridex.XYNetCarPassenger.bean;

import java.util.List;

/** Reply of common.appUpload. */
public class ImageBean {

    private String code;
    private ResponseBean response;

    public String getCode() {
        return code;
    }

    public ResponseBean getResponse() {
        return response;
    }

    public static class ResponseBean {

        private List<FilesBean> files;

        public List<FilesBean> getFiles() {
            return files;
        }

        public static class FilesBean {

            private String filePath;

            public String getFilePath() {
                return filePath;
            }
        }
    }
}
