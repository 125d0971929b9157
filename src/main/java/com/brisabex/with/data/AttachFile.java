/*
 * One attachment of an article, with metadata strings and sizes, plus a java.io.File in fContent
 * and a bNewAttach flag beside it.
 */
package com.brisabex.with.data;

import java.io.File;

public class AttachFile {
    public String articleId;
    public String fileDttm;
    public String fileType;
    public String content;
    public String fileName;
    public long fileSize;
    public long regDttm;
    public long chgDttm;

    public boolean bNewAttach; // 새로 첨부한 파일 여부
    public File fContent;
}
