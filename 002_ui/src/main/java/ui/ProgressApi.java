package ui;

/** callbacks fra backend til progressbar. */
public interface ProgressApi {
    /** backend melder fremdrift */
    void worked(int increment);

    /** backend er ferdig */
    void done();
}
