package rtr.system;

import java.util.concurrent.ForkJoinPool;

/**
 * One ForkJoinPool per parallelism level, from 1 up to cores-1 (one pool on a single core).
 */
public class RTRThreadPool {
	private static ForkJoinPool[] threadPools;
	/**
	 * On a single-core machine this is 1, so one pool of one thread is created.
	 */
	private static int processors = Math.max(1, Runtime.getRuntime().availableProcessors()-1);
	
	static{
		threadPools = new ForkJoinPool[processors];
		for(int x=0;x<threadPools.length;x++){
			threadPools[x]= new ForkJoinPool(x+1);
		}
	}
	
	/**
	 * Sizes above the core count use the largest pool. A size below 1 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static ForkJoinPool getThreadPool(int size){
		if(size>processors){
			return threadPools[threadPools.length-1];
		}
		return threadPools[size-1];
	}
}
