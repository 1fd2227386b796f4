/*
 * Mutable snapshot of what PlayerHolder needs to restart playback: media path, window index,
 * position and play-when-ready flag. The defaults are window 0, position 0, playing on and no
 * path, so startPlayback skips preparation until a path is set.
 */
package de.meldalio.fuelcompanion.video;

public class PlayerState {
    private Integer window = 0;
    private Long position = 0L;
    private Boolean whenReady = true;
    private String videoPath = null;

    Integer getWindow() {
        return window;
    }

    void setWindow(Integer window) {
        this.window = window;
    }

    public Long getPosition() {
        return position;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    Boolean getWhenReady() {
        return whenReady;
    }

    void setWhenReady(Boolean whenReady) {
        this.whenReady = whenReady;
    }

    String getVideoPath() {
        return videoPath;
    }

    void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
