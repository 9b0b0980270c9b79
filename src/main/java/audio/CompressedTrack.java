package audio;

/** A compressed file read through the native decoder: its audio is the decoded WAV under Temp/. */
abstract class CompressedTrack extends AudioSource
{

    /** Points this source at its decoded WAV. */
    public void setDecodedPath(String wavPath)
    {
        createDecodedTrack();
        decoded.setFile(new java.io.File(wavPath));
    }

    @Override
    public int getSampleRate()
    {
        return decoded != null ? decoded.getSampleRate() : 0;
    }

    @Override
    public int getFrameCount()
    {
        return decoded != null ? decoded.getFrameCount() : 0;
    }

    @Override
    public java.util.ArrayList<Integer> getFrameGains()
    {
        return decoded != null ? decoded.getFrameGains() : null;
    }
}
