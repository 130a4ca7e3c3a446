/*
 * Plays back a list of timed keyframes holding one value type (Float, Vector2 or Vector3) and
 * interpolates linearly between neighbours. Keyframes are added first, start records the start
 * time, and evaluate is then polled with the current time in the same unit. While the track is
 * stopped or empty, evaluate returns the last value it computed, which before any playback is the
 * first keyframe's value. The package fields below the type constants are scratch state for
 * evaluate.
 */
package unnamed;

import java.util.Vector;

public class KeyframeTrack<T>
{
    private Vector<Keyframe> keyframes = null;
    private int count = 0;
    private boolean loop = false;
    private boolean playing = false;
    private long startTime = 0L;
    private long currentTime = 0L;
    private long totalDuration = 0L;
    private T value = null;
    private T result = null;
    private boolean relative = false;


    public int type = -1;

    public static int TYPE_FLOAT = 1;
    public static int TYPE_VEC2 = 2;
    public static int TYPE_VEC3 = 3;

    long delta, previousTime, duration, keyframeTime;
    int index;
    Float fraction;

    public KeyframeTrack()
    {
        keyframes = new Vector<Keyframe>(0);
    }

    public int typeOf( T value )
    {
        if( value instanceof Float )
        {
            return KeyframeTrack.TYPE_FLOAT;
        } else if( value instanceof Vector2 )
        {
            return KeyframeTrack.TYPE_VEC2;
        } else if( value instanceof Vector3 )
        {
            return KeyframeTrack.TYPE_VEC3;
        }

        return -1;
    }

    /**
     * In relative mode the time is added to the running total, so it acts as a gap after the
     * previous keyframe; otherwise it is absolute. Keyframes must end up in ascending time order,
     * because evaluate stops at the first later keyframe.
     */
    public KeyframeTrack addKeyframe( T value, long time )
    {
        if( relative )
        {
            keyframes.add(new Keyframe( value, totalDuration + time ));
        } else
        {
            keyframes.add(new Keyframe( value, time ));
        }
        count++;

        // The first keyframe added fixes both the initial returned value and the track's type.
        if( type < 0 )
        {
            this.value = keyframes.elementAt( 0 ).value;
            type = typeOf( this.value );
        }

        totalDuration += time;

        return this;
    }

    public void start( long time, boolean loop )
    {
        this.startTime = time;
        this.loop = loop;
        playing = true;
    }

    public void stop()
    {
        playing = false;
    }

    public T evaluate( long time )
    {
        if ( !playing || count == 0)
        {
            return value;
        }

        currentTime = time;

        delta = currentTime - startTime;

        // The last keyframe's time is the length of one pass.
        duration = keyframes.lastElement().time;

        // At exactly delta == duration this branch is skipped and the last segment is evaluated
        // with fraction 1. Past the end, a one-shot track holds the last value and stops.
        if( delta > duration )
        {
            if ( !loop )
            {
                value = keyframes.lastElement().value;
                stop();
                return value;
            } else
            {
                // Without this check, a long modulo by zero would throw ArithmeticException. For
                // example, duration 1000 and delta 2500 wrap to 500.
                if ( duration > 0 )
                    delta = delta % duration;
            }
        }

        if ( count > 0 )
        {
            previousTime = keyframes.elementAt( 0 ).time;
            // The first keyframe at or after delta ends the segment. Before the first keyframe the
            // fraction is negative and lerp clamps it to 0.
            for( index = 1; index < count; index++ )
            {
                keyframeTime = keyframes.elementAt(index).time;
                if ( delta <= keyframeTime )
                {
                    // For keyframes at 200 and 600, a delta of 300 gives (300-200)/400 = 0.25.
                    // With a single keyframe the loop never runs and the value stays the first
                    // keyframe's.
                    fraction = ((float)( delta - previousTime )) / ( keyframeTime - previousTime );
                    if( type == TYPE_VEC2 )
                    {
                        value = (T) MathUtil.lerp( (Vector2) keyframes.elementAt( index-1 ).value, (Vector2) keyframes.elementAt( index ).value, fraction );
                    } else if ( type == TYPE_VEC3 )
                    {
                        value = (T) MathUtil.lerp( (Vector3) keyframes.elementAt( index-1 ).value, (Vector3) keyframes.elementAt( index ).value, fraction );
                    } else
                    {
                        // Any type other than the two vector types lands here, including -1 for
                        // unknown types, and a non-Float value then throws ClassCastException.
                        result = (T) MathUtil.lerp( (Float) keyframes.elementAt(index-1).value, (Float) keyframes.elementAt( index ).value, fraction );
                        value = result;
                    }

                    break;
                } else
                {
                    previousTime = keyframeTime;
                }
            }
        }

        return value;
    }

    /**
     * Pairs a value with its time offset from the start. It is an inner class so that it shares
     * the track's T.
     */
    class Keyframe
    {
        long time;
        T value;

        Keyframe( T value, long time )
        {
            this.value = value;
            this.time = time;
        }
    }
}
