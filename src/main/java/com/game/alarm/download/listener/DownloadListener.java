/*
 * Declares the seven callbacks a download reports through, each given the task's DownloadInfo,
 * with onError also receiving a message and the exception. EMPTY_LISTENER is one shared instance
 * whose methods all do nothing, usable wherever a listener is required but no reaction is wanted.
 */
package com.game.alarm.download.listener;

import com.game.alarm.download.DownloadInfo;

public interface DownloadListener {
        void onStart(DownloadInfo downloadInfo);

        void onError(DownloadInfo downloadInfo, String errorInfo, Exception ex);

        void onWaiting(DownloadInfo downloadInfo);

        void onPause(DownloadInfo downloadInfo);

        void onFinish(DownloadInfo downloadInfo);

        void onCancel(DownloadInfo downloadInfo);

        void onRemove(DownloadInfo downloadInfo);

        /**
         * As an interface field it is implicitly public, static and final.
         */
        DownloadListener EMPTY_LISTENER = new DownloadListener() {
                @Override
                public void onStart(DownloadInfo downloadInfo) {
                }

                @Override
                public void onError(DownloadInfo downloadInfo, String errorInfo, Exception ex) {
                }

                @Override
                public void onWaiting(DownloadInfo downloadInfo) {
                }

                @Override
                public void onPause(DownloadInfo downloadInfo) {
                }

                @Override
                public void onFinish(DownloadInfo downloadInfo) {
                }

                @Override
                public void onCancel(DownloadInfo downloadInfo) {
                }

                @Override
                public void onRemove(DownloadInfo downloadInfo) {
                }
        };
}
