/*
 * Sends text messages to a JMS queue in parallel and collects one response per message, using a
 * small pool of executors. The constructor loads any extra client jars into a separate class
 * loader, looks up the queues and the connection factory through JNDI, then opens two connections
 * with two sessions each and wraps every session in a JMSQueueExecutor held in a blocking queue.
 * sendMsg borrows one executor per message, runs each on its own thread, joins them in order and
 * puts the executors back; larger batches are split into rounds. Atomic counters record rounds,
 * elapsed time, waits and timeouts for the getters, and dispose closes the connections.
 */
package com.ixsalix.contrib.knime.mqueue.jmsconnector.node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import javax.jms.JMSException;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.Session;
import javax.naming.InitialContext;

import org.knime.core.node.NodeLogger;
import org.xeustechnologies.jcl.JarClassLoader;

/**
 * JMSConnector
 * Java Client for JMS Queues. Uses JMS API with objects looked up through JNDI.
 * 
 * Runtime libraries are added via the classpath entries of the JMSConnectorProperties Object
 * and loaded through a separate class loader.
 *
 */
public class JMSConnector{

	private static final NodeLogger logger = NodeLogger.getLogger(JMSConnector.class);

	private JMSConnectorProperties properties;

	/**
	 * Wait limit in milliseconds, used both when borrowing an executor and by each executor; it
	 * stays 0 until setTimeout is called, so the executors built during construction receive 0.
	 */
	private long timeout;

	private QueueConnectionFactory factory;
	private Queue destinationQueue;
	private Queue replyToQueue;

	private List<QueueConnection> qConnectionList;
	/**
	 * Pool of idle executors, with a capacity of 4, which is the most initQueueExecutors can
	 * create (2 connections times 2 sessions); a borrowed executor is out of the queue until
	 * releaseExecutors puts it back.
	 */
	private ArrayBlockingQueue<JMSQueueExecutor> executors;
	/**
	 * Number of executors actually created; sendMsg uses it as the round size and fails at once
	 * when it is 0.
	 */
	private AtomicInteger	workingExecutors;

	/**
	 * Counts sendMsg rounds, not single messages: a batch of 10 split into rounds of 4, 4 and 2
	 * adds 3.
	 */
	private AtomicInteger currentSentMessages	= new AtomicInteger(0);
	private AtomicLong	currentEllapsedTime		= new AtomicLong(0);
	private AtomicInteger currentBlockedCount   = new AtomicInteger(0);
	private AtomicInteger currentTimedoutCount  = new AtomicInteger(0);
	private AtomicInteger currentRestartCount   = new AtomicInteger(0);

	/**
	 * Stays null when no classpath entries are configured; otherwise every executor receives it.
	 */
	private ClassLoader jarCl = null;

	public JMSConnector(JMSConnectorProperties properties) throws JMSInitializationException
	{
		loginfo("Initializing JMS Client...");

		this.properties = properties;
		init();
	}

	private void init() throws JMSInitializationException
	{	
		if (properties.getClassPathArray().length > 0)
		{
			List<String> resources = new ArrayList<String>();
			for (String entry : properties.getClassPathArray())
			{
				resources.add(entry);
			}
			jarCl = new JarClassLoader(resources);
			// The current thread's context class loader is switched before the JNDI lookups,
			// because InitialContext loads the provider's factory classes through it.
			Thread.currentThread().setContextClassLoader(jarCl);
		}
		initJNDIObjects();
		initQueueExecutors();
	}

	public void dispose()
	{
		if (qConnectionList == null || qConnectionList.isEmpty()) return;
		for (QueueConnection qc : qConnectionList)
		{
			try
			{
				// Each connection is closed in its own try, so one failure is logged and the
				// remaining connections are still closed.
				qc.close();
			}
			catch(JMSException e)
			{
				logerror("Error trying to Close Connections: " + e.getMessage(), e);
			}
		}
	}

	private void initJNDIObjects() throws JMSInitializationException
	{
		Properties env = properties.getJndiProperties();
		String factoryName = properties.getFactoryName();
		String destinationName = properties.getDestinationQueueName();

		InitialContext jndi = null;
		try
		{
			// Client properties go into the JVM-wide system properties before the context is
			// created, so provider code that reads System properties sees them.
			System.getProperties().putAll(properties.getJmsClientProperties());
			logdebug("Getting JNDI Context");
			jndi = new InitialContext(env);

			loginfo("Getting Queue ["+destinationName+"]");
			destinationQueue = (Queue) jndi.lookup(destinationName);      
			// The reply queue is looked up only for a non-null, non-empty name; otherwise
			// replyToQueue stays null and each executor receives null.
			if ((properties.getReplyToQueueName()!= null) && (!properties.getReplyToQueueName().equals("")))
			{
				replyToQueue = (Queue) jndi.lookup(properties.getReplyToQueueName());
			}

			loginfo("Getting Factory ["+factoryName+"]");
			this.factory = (QueueConnectionFactory) jndi.lookup(factoryName); 

		}
		catch (Exception e)
		{
			logerror("Error initializing JNDI Factory", e);
			// Any failure is wrapped here, including a ClassCastException when a looked-up object
			// is not a Queue or QueueConnectionFactory, so the constructor fails.
			throw new JMSInitializationException(e);
		}
		finally
		{
			// The context is needed only for the lookups, so it is closed whether or not they
			// succeeded; a failed close only logs a warning.
			if (jndi != null)
			{
				try
				{
					loginfo("Closing JNDI Context");
					jndi.close();
				}
				catch (Exception e)
				{
					logwarn("Error closing JNDI Context");
				}
			}
		}
	}

	private void initQueueExecutors() throws JMSInitializationException
	{
		executors = new ArrayBlockingQueue<JMSQueueExecutor>(4);
		loginfo("Initializing Connections...");

		qConnectionList = new ArrayList<QueueConnection>();
		// A failure on one connection is logged and the loop goes on, so the pool ends with
		// anywhere from 0 to 4 executors.
		for (int i=0; i< 2; ++i)
		{
			try
			{   
				QueueConnection connection = factory.createQueueConnection();
				qConnectionList.add(connection);
				// The connection is started before its sessions are used, since JMS delivers no
				// messages on a connection that has not been started.
				connection.start();
				logdebug("Connection created");    

				for(int j = 0; j< 2; j++)
				{
					// With a null client ID, i=1 and j=0 give "CX1_S0"; with client ID "abc" they
					// give "_abcCX1_S0".
					String executorId = (connection.getClientID() == null ? "" : "_" + connection.getClientID()) + "CX"+i+"_S"+j;
					logdebug("Trying to create executor, ID: " + executorId);
					JMSQueueExecutor executor = new JMSQueueExecutor(
							executorId,
							connection.createQueueSession(false,Session.AUTO_ACKNOWLEDGE), 
							destinationQueue, 
							replyToQueue,
							timeout,
							factory,
							properties.isCheckCorrelID(),
							jarCl);
					executors.add(executor);      
				}
			}
			catch (JMSException e)
			{
				logwarn("Error initializing Connection "+i+": "+e.getMessage());
			}
		}
		// Construction fails only when not a single executor could be made.
		if (executors.size() == 0)
		{
			throw new JMSInitializationException("Error initializing connections");
		}
		workingExecutors = new AtomicInteger(executors.size());
	}

	public String[] sendMsg(final String[] msgs) throws JMSMessagingException 
	{
		return this.sendMsg(msgs, false);
	}

	public String[] sendMsg(final String[] msgs ,boolean retry) throws JMSMessagingException 
	{
		long startTime = System.currentTimeMillis();
		String[] response = null;

		if (workingExecutors.get() == 0)
		{
			throw new JMSMessagingException("There is not Executors available, please check the MQ Broker status.");
		}
		int roundSize = workingExecutors.get();
		if (msgs.length > roundSize)
		{
			// an executor a message: the batch goes in rounds of as many messages as there are executors
			response = new String[msgs.length];
			// With 10 messages and 4 working executors, from takes 0, 4 and 8, sending copies of
			// [0,4), [4,8) and [8,10); each round fits the direct path below, and its replies are
			// copied back to the same offsets.
			for (int from = 0; from < msgs.length; from += roundSize)
			{
				String[] round = sendMsg(Arrays.copyOfRange(msgs, from, Math.min(msgs.length, from + roundSize)), retry);
				System.arraycopy(round, 0, response, from, round.length);
			}
			return response;
		}

		ArrayList<Thread> threads = new ArrayList<Thread>();
		response = new String[msgs.length]; 

		JMSQueueExecutor executor;
		// All executors for the batch are borrowed before any thread starts, so either every
		// message gets a thread or none does.
		ArrayList<JMSQueueExecutor> _executors = getExecutors(msgs.length);
		Thread currentThread;

		for (int i=0; i < msgs.length; ++i)
		{
			executor = _executors.get(i);
			executor.setRequest(msgs[i]);

			// The thread is named by its message index, which getLogPrefix then shows.
			currentThread = new Thread(executor, String.valueOf(i));
			currentThread.start();
			threads.add(currentThread);
		}

		int i=0;
		try
		{
			// Threads are joined in index order, and response[i] is read only after its thread has
			// finished, so the join also makes that executor's result visible here.
			for (i=0; i<msgs.length; ++i)
			{
				logdebug("Join "+threads.get(i).getName());
				threads.get(i).join();

				response[i] = _executors.get(i).getResponse();
			}
		}
		catch (InterruptedException e)
		{
			// Executors go back to the pool before the exception is thrown.
			releaseExecutors(_executors);
			throw new JMSMessagingException(e, "Error waiting executors");
		}
		releaseExecutors(_executors);

		long ellapsedTime = System.currentTimeMillis()-startTime;

		// Only the direct path reaches this point, which is why the counter counts rounds.
		currentSentMessages.incrementAndGet();
		currentEllapsedTime.addAndGet(ellapsedTime);

		return response;
	}

	/**
	 * Synchronized so that concurrent callers each take their whole set of executors before the
	 * next caller starts, instead of interleaving partial sets; on any failure the executors
	 * already taken go back first, and a non-JMS exception is wrapped with an empty message.
	 */
	private synchronized ArrayList<JMSQueueExecutor> getExecutors(int quantity) throws JMSMessagingException
	{
		ArrayList<JMSQueueExecutor>  result = new ArrayList<JMSQueueExecutor>();

		for (int i=0; i<quantity; ++i)
		{
			try
			{
				result.add(getExecutor());
			}
			catch(Exception e)
			{
				releaseExecutors(result);					
				if ( e instanceof JMSMessagingException) throw (JMSMessagingException)e;
				throw new JMSMessagingException(e, ""); 		
			}
		}
		return result;
	}

	public String sendMsg(final String msg) throws JMSMessagingException
	{
		// A single message is wrapped as a one-element array, and its one response is returned.
		return this.sendMsg(new String[] {msg})[0];	
	}

	private JMSQueueExecutor getExecutor() throws JMSMessagingException
	{
		JMSQueueExecutor qe = null; 
		long startTime = System.currentTimeMillis();

		// Each poll waits up to timeout ms, and an interrupt is swallowed so the loop tries again;
		// the elapsed check at the top throws once the total wait exceeds timeout, and each pass
		// that finds the pool empty adds to the blocked count.
		while (qe == null)
		{
			long elapsed = System.currentTimeMillis()-startTime;
			if (elapsed > timeout)
			{
				currentTimedoutCount.incrementAndGet();
				throw new JMSMessagingException("Timeout occurred trying to get an executor.");
			}

			if (executors.size() == 0)
			{
				currentBlockedCount.incrementAndGet();
				logger.warn("["+Thread.currentThread().getName()+"]"+" Waiting for an executor...");
			}

			try
			{
				qe = executors.poll(timeout, TimeUnit.MILLISECONDS);
			}
			catch (InterruptedException e)
			{
				//Do nothing. Interrupt is acceptable, we must try to retrieve an executor from the queue
			}
		}
		// The executor is reset with clear() each time it is borrowed, before sendMsg sets the new
		// request.
		qe.clear();
		return qe;
	}

	private void releaseExecutors(ArrayList<JMSQueueExecutor> executors)
	{
		for(JMSQueueExecutor executor : executors)
		{
			try
			{
				// put waits for room in the pool; if it is interrupted, the exception is logged at
				// debug level and the loop moves on to the next executor.
				this.executors.put(executor);
			}
			catch (InterruptedException e)
			{
				logdebug(e);
			}
		}
	}

	public int getAvailableQueueExecutors()
	{
		return executors.size();
	}	

	public String getLogLevel()
	{
		return logger.getLevel().toString();
	}

	public int getWorkingQueueExecutors()
	{
		return workingExecutors.get();
	}

	public int getSentMessages()
	{
		return currentSentMessages.get();
	}

	public String getMessageAverageTime()
	{
		// Math.max(1, …) avoids dividing by zero before any round; for example, 900 ms over 3
		// rounds gives "300 ms" by integer division.
		return (currentEllapsedTime.get()/Math.max(1, currentSentMessages.get()))+" ms";
	}

	public int getBlockedCount()
	{
		return currentBlockedCount.get();
	}

	public int getTimedoutCount()
	{
		return currentTimedoutCount.get();
	}

	public String getTimeout()
	{
		return timeout+" ms";
	}

	public void setTimeout(long timeout) throws JMSException
	{
		this.timeout = timeout;
		// Only executors idle in the pool at this moment get the new value; those borrowed by a
		// running sendMsg keep their own.
		for (JMSQueueExecutor executor : executors)
		{
			executor.setTimeout(timeout);
		}
	}

	public int getRestartCount()
	{
		return currentRestartCount.get();
	}

	private void logdebug(Object msg)
	{
		// The debug text is built only when debug logging is enabled.
		if (logger.isDebugEnabled())
		{
			logger.debug(getLogPrefix()+msg);
		}
	}

	private void loginfo(Object msg)
	{
		logger.info(getLogPrefix()+msg);
	}

	private void logwarn(Object message)
	{
		logwarn(message, null);
	}

	private void logwarn(Object message, Throwable t)
	{
		logger.warn(getLogPrefix()+message, t);
	}

	private void logerror(Object message, Throwable t)
	{
		logger.error(getLogPrefix()+message, t);	
	}

	private String getLogPrefix()
	{
		// Inside a send thread this gives "[0] ", "[1] " and so on, so log lines from parallel
		// sends can be told apart.
		return "["+Thread.currentThread().getName()+"] ";
	}
}
