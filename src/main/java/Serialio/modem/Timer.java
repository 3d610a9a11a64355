/*
 * Runs a background thread that sleeps for the interval, counts a tick and calls the owner back.
 * It repeats until aborted, or stops after one tick when repeats is off.
 */
package Serialio.modem;

// A simple timer thread that calls its owner back on every tick.

public class Timer extends Thread {
        private boolean abortReq = false;
        private long ticks;
        private long interval;
        private TimerTick owner;
        private boolean repeats = true;
        public Timer( long interval, TimerTick owner) {
                this.owner = owner;
                ticks = 0;
                this.interval = interval;
        }
        public void run() {
                while( !abortReq ) {
                        try {
                                sleep(interval);
                        } catch (InterruptedException e) {
                                // An interrupt without an abort request falls through, so the tick
                                // fires early instead of waiting out the interval.
                                if( abortReq )
                                        return;
                        }
                        // Counted before the callback, so getTicks inside tick already includes
                        // this one; for example, interval 500 gives 1 at about 500 ms.
                        ticks++;
                        owner.tick(this);
                        if( repeats == false ) {
                                break;
                        }
                }
        }
        public void abort() {
                abortReq = true;
                this.interrupt();
        }
        public void setRepeats( boolean repeats ) {
                this.repeats = repeats;
        }
        public void setInterval( int interval ) {
                this.interval = interval;
        }
        public long getInterval() {
                return( interval );
        }
        public long getTicks() {
                return( ticks );
        }
}
