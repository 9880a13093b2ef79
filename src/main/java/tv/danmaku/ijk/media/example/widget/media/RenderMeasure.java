package tv.danmaku.ijk.media.example.widget.media;

import android.view.View;

/**
 * Size of a render view for the video size, sample aspect ratio and aspect-ratio mode
 * (IjkVideoView.AR_*): inside keeps the picture's shape within the space, stretch fills it,
 * original keeps the video's own size (shrunk to fit).
 */
final class RenderMeasure {

    private int videoWidth;
    private int videoHeight;
    private int sarNum;
    private int sarDen;
    private int aspectRatio;
    private int rotation;

    int measuredWidth;
    int measuredHeight;

    void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    void setVideoSampleAspectRatio(int num, int den) {
        sarNum = num;
        sarDen = den;
    }

    void setVideoRotation(int degree) {
        rotation = degree;
    }

    void setAspectRatio(int aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    void doMeasure(View view, int widthMeasureSpec, int heightMeasureSpec) {
        // A view turned a quarter is measured in its own frame, where the space's sides swap.
        if (rotation == 90 || rotation == 270) {
            int spec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = spec;
        }
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        if (aspectRatio == IjkVideoView.AR_MATCH_PARENT || videoWidth <= 0 || videoHeight <= 0) {
            measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            measuredHeight = View.MeasureSpec.getSize(heightMeasureSpec);
            if (videoWidth <= 0 || videoHeight <= 0) {
                measuredWidth = width;
                measuredHeight = height;
            }
            return;
        }
        int specWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = View.MeasureSpec.getSize(heightMeasureSpec);
        float displayWidth = videoWidth;
        if (sarNum > 0 && sarDen > 0) displayWidth = displayWidth * sarNum / sarDen;
        float videoRatio = displayWidth / videoHeight;
        if (aspectRatio == IjkVideoView.AR_ASPECT_WRAP_CONTENT && displayWidth <= specWidth && videoHeight <= specHeight) {
            measuredWidth = (int) displayWidth;
            measuredHeight = videoHeight;
        } else if (specWidth / (float) specHeight > videoRatio) {
            measuredHeight = specHeight;
            measuredWidth = (int) (specHeight * videoRatio);
        } else {
            measuredWidth = specWidth;
            measuredHeight = (int) (specWidth / videoRatio);
        }
    }
}
