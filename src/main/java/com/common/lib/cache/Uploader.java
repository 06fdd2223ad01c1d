/*
 * Declares UploadListener, a page-facing name for UploadRequest.UploadCallback that adds nothing.
 */
package com.common.lib.cache;

/**
 * 上传:页面使用的监听器名称,与{@link UploadRequest.UploadCallback}为同一回调
 */
public class Uploader {

    public interface UploadListener extends UploadRequest.UploadCallback {
    }
}
