/*
 * Listens for stream metadata for one audio item and forwards it, together with that item, to the
 * outer object through access$3300. On an error it keeps the error text on the outer object for
 * only two error values.
 */
package com.ixlerel.dev6618.app54804;

final class Audioplayer_1578095191_3df73e9061_fe923533c0$16 implements com.ixlerel.dev6618.app54804.MetadataTask2.DownloadListener2 {
    final com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0 outer;
    final com.ixlerel.dev6618.app54804.AudioItem item;

    Audioplayer_1578095191_3df73e9061_fe923533c0$16(final com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0 outer, final com.ixlerel.dev6618.app54804.AudioItem item) {
        super();
        this.outer = outer;
        this.item = item;
    }

    @Override
    public final void onMetadata(final com.ixlerel.dev6618.app54804.StreamMetadata streamMetadata) {
        com.ixlerel.dev6618.app54804.Audioplayer_1578095191_3df73e9061_fe923533c0.access$3300(this.outer, this.item, streamMetadata);
    }

    @Override
    public final void onError(final java.lang.String errorText, final int error) {
        // Only error values -3 and -1 store the text in lastBadHtml; any other error is ignored
        // and the previous text stays.
        if (error == -3 || error == -1) {
            this.outer.lastBadHtml = errorText;
        }
    }
}
