package audio;

/** An Ogg (Vorbis/Opus) file, decoded through the native decoder into a WAV under Temp/. */
public class OggTrack extends CompressedTrack
{
}
