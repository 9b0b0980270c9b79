package audio;

/** An MP4/M4A/AAC/3GP file, decoded through the native decoder into a WAV under Temp/. */
public class Mp4Track extends CompressedTrack
{
}
