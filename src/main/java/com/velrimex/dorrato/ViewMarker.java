/*
 * Draggable marker image that forwards touch and D-pad input to a listener, which must be a
 * ViewTrack because every call casts it. A touch requests focus and reports the raw screen x on
 * down and on move. Left and right keys report a step size that grows while the key is held and
 * resets on key up. Focus gains pass through only after setWaveform and setListener have supplied
 * a ready waveform and a listener.
 */
package com.velrimex.dorrato;

import android.content.Context;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;

import com.velrimex.dorrato.R;

public class ViewMarker extends ImageView
{
    private ViewWaveform waveform;
    private int keyRepeatCount;
    private MarkerListener listener;


	public ViewMarker( Context context )
	{
        super( context );

        super.setFocusable( true );
        keyRepeatCount = 0;
        listener = null;
        setContentDescription( "@string/end_marker" );
        setImageResource( 2131231026 );
        setScaleType( ImageView.ScaleType.FIT_XY );
        TableLayout.LayoutParams params = new TableLayout.LayoutParams( ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        setLayoutParams( params );
        setNextFocusDownId( R.id.info );
    }


    @Override
    public final boolean onTouchEvent( MotionEvent event )
    {
        // Consumes every touch event; setListener must be called first, since down and move call
        // the listener without a null check.
        switch ( event.getAction() )
        {
            case MotionEvent.ACTION_DOWN:
                requestFocus();
                ( (ViewTrack) listener ).onTouchDown( event.getRawX() );
                break;

            case MotionEvent.ACTION_UP:
                break;

            case MotionEvent.ACTION_MOVE:
                ( (ViewTrack) listener ).onMarkerMove( this, event.getRawX() );
        }
        return true;
    }

    @Override
    protected final void onFocusChanged( boolean primaryFocus, int direction, Rect previouslyFocusedRect )
    {
        // A focus loss always reaches the superclass; a gain only once the waveform is ready and a
        // listener is set, so gains before that are dropped.
        if ( !primaryFocus || ( waveform != null && waveform.isReady() && listener != null ) )
            super.onFocusChanged( primaryFocus, direction, previouslyFocusedRect );
    }


    @Override
    public final boolean onKeyDown( int keyCode, KeyEvent event )
    {
        keyRepeatCount++;

        // Integer division makes the step grow slowly with repeats: a count of 1 gives 1, 6 gives
        // 2 and 16 gives 3.
        int d = (int) Math.sqrt( keyRepeatCount / 2 + 1 );

        if ( listener != null )
        {
            // Centre is consumed with no action; other keys, or any key while no listener is set,
            // go to the superclass.
            if ( keyCode == KeyEvent.KEYCODE_DPAD_CENTER )
            {
                return true;
            }

            else if ( keyCode == KeyEvent.KEYCODE_DPAD_LEFT )
            {
                ( (ViewTrack) listener ).onMarkerDragStart( this, d );
                return true;
            }

            else if ( keyCode == KeyEvent.KEYCODE_DPAD_RIGHT )
            {
                ( (ViewTrack) listener ).onMarkerDragEnd( this, d );
                return true;
            }
        }

        return super.onKeyDown( keyCode, event );
    }


    @Override
    public final boolean onKeyUp( int keyCode, KeyEvent event )
    {
        // Resets the repeat count so the next press starts again at step 1.
        keyRepeatCount = 0;

        return super.onKeyUp( keyCode, event );
    }


    public final void setListener( MarkerListener listener )
    {
        this.listener = listener;
    }


    public interface MarkerListener {
    }


    public final void setWaveform(ViewWaveform waveform) {
        this.waveform = waveform;
    }
}
