package info.lanmebex.deviceatlas.deviceinfo;

/**
 * Progress of a DataSender: status lines while it runs, then taskComplete once on the UI thread.
 */
public interface DataSenderCallback {
    void statusUpdate(String status);

    void taskComplete();
}
