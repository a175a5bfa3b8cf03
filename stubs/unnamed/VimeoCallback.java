// Replaces the Vimeo extractor library, which no registry serves: the answer of VimeoExtractor.fetchVideo.
package unnamed;

public interface VimeoCallback {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
