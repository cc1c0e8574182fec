package au.edu.mellaza.dsea.openradl.ADNProperties;

import java.lang.ref.Reference;
import java.util.concurrent.CyclicBarrier;

/**
 * Although this class is a Runnable, calc invokes run directly, so the calculation and its
 * callback execute on the calling thread.
 */
public class PropertyCalculatorThreadWrapper<Result> implements Runnable
{
	public static class PCalcScheduler
	{
		public CyclicBarrier finished = new CyclicBarrier(2);
		
		public int maxThreads=4;

		/**
		 * Counts calculations that have passed queue but not yet windup.
		 */
		private int currentThreads=0;
		
		public synchronized <R> void queue(final PropertyCalculator<R> p, final Callback<R> c) throws InterruptedException
		{
			if( currentThreads == maxThreads )
			{
				wait(); // waiting for a completion
			}
			currentThreads++;

			try {
				calc(p, c);
			} finally {
				// windup runs after the caller's handler, so the count drops only once the
				// result has been handled or the calculation has failed.
				windup();
			}
			
		}

		synchronized void windup() throws InterruptedException {
			currentThreads--;
			notifyAll(); // wakes a queue() waiting for a completion
		}
		
		public static PCalcScheduler theScheduler=new PCalcScheduler();
	}
	
	PropertyCalculator<Result> p;
	
	Callback<Result> c;

	Reference<Result> r;
	
	public PropertyCalculatorThreadWrapper(PropertyCalculator<Result> p, Callback<Result> c)
	{
		super();
		this.p=p;
		this.c=c;
	}
	
	@Override
	public void run()
	{
		Result r=p.calcValue();
		try {
			c.handle(r);
		} catch (InterruptedException e) {
			e.printStackTrace();
			// An interrupt raised in the handler becomes an unchecked IllegalStateException.
			throw new IllegalStateException();
		}
	}
	
	public static <R> void calc( final PropertyCalculator<R> p, final Callback<R> c )
	{
		PropertyCalculatorThreadWrapper<R> t=new PropertyCalculatorThreadWrapper<R>(p, c);
		t.run();
	}
	
}
