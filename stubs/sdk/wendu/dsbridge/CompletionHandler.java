// Stand-in for DSBridge: how an asynchronous JavaScript-callable method sends its results back to
// the page.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);

    void complete();

    void setProgressData(T value);
}
