package com.mivorio.dev84358.app115045;

/**
 * Handles a stream metadata reply and schedules the next poll of AudioService's current item. A
 * usable url becomes the item's title and uses the normal poll interval. Otherwise initialUrl is
 * tried as a fallback title, retryCount grows by one, and the retry interval applies. In both
 * cases the request is finished, and a new resolve is scheduled only while retryCount is below the
 * connection's retry limit.
 */
final class UrlRetryListener implements MetadataListener2 {
    final AudioService service;

    UrlRetryListener(AudioService audioService) {
        this.service = audioService;
    }

    @Override
    public final void onMetadata(String url, String initialUrl) {
        long interval;
        // The connection speed is read once and then chooses the poll interval, the retry interval
        // and the retry limit.
        boolean isFast = ConnectionHelper.isFastConnection(this.service);
        if (isFast) {
            interval = AudioService.FAST_POLL_INTERVAL;
        } else {
            interval = AudioService.SLOW_POLL_INTERVAL;
        }
        // The poll interval is at least 10000; for example, a configured 5000 becomes 10000.
        if (interval < 10000) {
            interval = 10000;
        }
        // An empty value or "unspecified" in any letter case counts as no value.
        if (url != null && !"".equals(url) && !"unspecified".equalsIgnoreCase(url)) {
            // The stream title replaces the item's title; its uri stays the stream's address.
            // Metadata is rebroadcast only when it changed.
            if (this.service.currentItem == null || !url.equals(this.service.currentItem.getTitle())) {
                AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.title = url;
                this.service.currentItem = builder.build();
                this.service.setMetadata(this.service.buildMetadata());
                this.service.broadcastMetadata();
            }
            this.service.onStreamTitleResolved();
        } else {
            if (initialUrl != null && !"".equals(initialUrl) && !"unspecified".equalsIgnoreCase(initialUrl)
                    && (this.service.currentItem == null || !initialUrl.equals(this.service.currentItem.getTitle()))) {
                AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
                builder.title = initialUrl;
                this.service.currentItem = builder.build();
                this.service.setMetadata(this.service.buildMetadata());
                this.service.broadcastMetadata();
            }
            AudioService audioService = this.service;
            // Only replies without a usable url add to retryCount; this listener leaves it
            // unchanged on success.
            audioService.retryCount = audioService.retryCount + 1;
            if (isFast) {
                interval = AudioService.FAST_RETRY_INTERVAL;
            } else {
                interval = AudioService.SLOW_RETRY_INTERVAL;
            }
            // The retry wait is capped at 60000; for example, 90000 becomes 60000.
            if (interval > 60000) {
                interval = 60000;
            }
        }
        this.service.finishStreamInfoRequest();
        int maxCountAttempt;
        if (isFast) {
            maxCountAttempt = AudioService.FAST_MAX_RETRIES;
        } else {
            maxCountAttempt = AudioService.SLOW_MAX_RETRIES;
        }
        // For example, with a limit of 3, after the third failed reply retryCount is 3 and no
        // further resolve is scheduled.
        if (this.service.retryCount < maxCountAttempt) {
            this.service.scheduleResolveUri(this.service.currentItem.getUri(), interval);
        }
        // Called last, after any rescheduling.
        this.service.onStreamInfoRequestDone();
    }
}
