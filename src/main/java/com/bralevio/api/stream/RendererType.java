package com.bralevio.api.stream;

/**
 * How a renderer output paces the media it receives.
 */
public enum RendererType {
    /** Played at the media's own pace. */
    DEFAULT,
    /** Played as soon as the data arrives (lowest delay; live sources). */
    IMMEDIATE
}
