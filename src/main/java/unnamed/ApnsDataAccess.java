package unnamed;

public interface ApnsDataAccess {
    public abstract ExtendedRecord getCurrentJob();

    public abstract boolean isFinished();

    public abstract boolean isRunning();

    public abstract boolean isReady();

    public abstract boolean isPaused();

    public abstract boolean isCancelled();

    public abstract boolean isStarted();

    public abstract int getState();

    public abstract String getName();

    public abstract boolean removeJob(ExtendedRecord job);

    public abstract boolean addJob(ExtendedRecord job);

    public abstract ExtendedRecord getNextJob();

    public abstract void reset();

    public abstract int getCount();
}
