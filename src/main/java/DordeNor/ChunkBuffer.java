/*
 * Row source that returns one batch fetched directly and then, when query jobs were queued,
 * streams further pages that those jobs produce in a background pool. The first getRows call runs
 * initProvider, which builds the JobPool and a PageRingBuffer, publishes the buffer in the session
 * state store and hands over every queued job. fetchPage then drains the buffer until the number
 * of completed jobs matches the number queued. Job failures are parked in error and rethrown by
 * fetchPage.
 */
package DordeNor;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class ChunkBuffer extends BaseRowSource
  implements JobListener
{
  private ArrayList<Job> jobs;
  private JobPool jobPool;
  private PageRingBuffer parallelProvider;
  private Object lock = new Object();
  public static String chunkBufferName = "chunkbuffer";
  private int pageSize;

  /**
   * Incremented by onJobCompleted on pool threads; fetchPage compares it with jobs.size() to
   * detect the end of the stream.
   */
  private AtomicInteger completedJobs = new AtomicInteger(0);
  private int jobType;
  private int rowCount;
  /**
   * Volatile because job callbacks write it from other threads; a later failure replaces an
   * earlier one, and fetchPage rethrows it.
   */
  private volatile Exception error;
  private SqlSource tableHandle;

  public ChunkBuffer(BaseConnection connection, RequestParams request, JobSession context, Hashtable options, ServiceRequest serviceRequest, SqlSource tableSource, Object contextObject, int tableFlags, int queryType)
    throws ConfigException
  {
    super(connection, request, context, options, serviceRequest, contextObject, tableFlags);

    this.rowCount = 0;
    this.jobType = queryType;
    this.tableHandle = tableSource;
  }

  /**
   * Returns false at once when no pool exists, which is the case when no jobs were queued before
   * initProvider ran.
   */
  public boolean fetchPage()
    throws Exception
  {
    if (jobPool == null) {
      return false;
    }
    if (this.error != null) throw this.error;

    boolean allJobCompleted = false;
    if (logger != null) {
      int index = parallelProvider.getReadIndex();
      StringBuilder builder = new StringBuilder();
      // Logs the read index split by pageSize, e.g. index 123 with pageSize 50 logs 23/2.
      builder.append("[Read] prepare read page [").append(index).append(", ").append(index % pageSize).append("/").append(index / pageSize).append("].");
      logger.log(builder.toString(), 2);
    }

    long hang = System.currentTimeMillis();
    while (true)
    {
      // hang is taken once before the loop, so every retry passes the same start time.
      rows = parallelProvider.pollPage(hang);
      if (rows == null) {
        if (this.error != null) throw this.error;
        int jobCount;
        synchronized (lock) {
          // The size is re-read on each pass because addNextJob can append jobs while pages are
          // still being read.
          jobCount = jobs.size();
        }
        if (completedJobs.get() == jobCount) {
          logger.log("All the query job completed. Jobs count [" + jobs.size() + "]", 2);
          allJobCompleted = true;

          break;
        }

        // No page yet and jobs still running: pause briefly on the lock, then poll again.
        synchronized (lock) {
          ThreadHelper.waitOn(lock, 20);
        }
      }

      if (this.rows != null) {
        // rowCount covers only pages taken from the buffer, not the initial batch returned by
        // getRows.
        this.rowCount += this.rows.size();
        break;
      }
    }

    // rows can be null here only when the loop ended because all jobs completed.
    if (rows == null) {
      if (allJobCompleted) jobPool.close();

      return false;
    }

    return true;
  }

  public String getRowCount() throws Exception
  {
    return ConfigUtil.intToString(this.rowCount);
  }

  protected List<ConfigSource> getRows() throws Exception {
    // jobPool stays null when no jobs were queued, and in that case each call fetches from the
    // supplier again.
    if (this.jobPool == null) {
      initProvider();
    }

    return rows;
  }

  /**
   * Chains a follow-up job: copies the session config, stores resultId under rows@next and queues
   * the job; any exception is kept in error instead of propagating.
   */
  public void addNextJob(String resultId) {
    try {
      ConfigSource nextContext = this.context.createConfig();
      nextContext.copyFrom(this.context.getSessionId(), false);
      nextContext.set("rows@next", resultId);

      addJob(new QueryJob(resultId, nextContext));
    } catch (Exception e) {
      this.error = e;
    }
  }

  /**
   * Jobs added before initProvider are only recorded and are handed to the pool there; later ones
   * also go straight to the running pool. The lock keeps the list consistent with the size check
   * in fetchPage.
   */
  public void addJob(QueryJob queryJob) throws ConfigException {
    synchronized (lock) {
      if (this.jobs == null) {
        jobs = new ArrayList();
      }

      jobs.add(queryJob);
      if (jobPool != null) {
        jobPool.addJob(queryJob);
      }
    }
  }

  public void close()
    throws Exception
  {
    // The pool is stopped before the buffer is released, and both fields are nulled so a repeated
    // close does nothing.
    if (jobPool != null) {
      jobPool.close();
      jobPool = null;
    }

    if (parallelProvider != null) {
      parallelProvider.release();
      parallelProvider = null;

      logger.log("Parallel page provider closed.", 2);
    }
  }

  private void initProvider()
    throws Exception
  {
    if (startTime == 0L) {
      startTime = System.currentTimeMillis();
    }

    ResultSupplier supplier = this.serviceFactory.fetch(this.context, this.sessionKey, this.params);
    attachSupplier(this.logger, supplier);

    rows = supplier.fetchAll();

    //Initialize background jobs
    if (jobs != null)
    {
      // Defaults are 50 rows per page, and a parallel level from the ParallelLevel setting or else
      // 2.
      pageSize = ConfigUtil.toInt(logger.getProperty("PageBufferSize"), 50);
      int parallelLevel = ConfigUtil.toInt(logger.getProperty("ParallelLevel"), DriverSettings.GLOBAL.getNamedInt(DriverOption.ParallelLevel, 2));
      int pageProvider = 2;
      StateStore stateStore = (StateStore)this.context.getNamedService("statestore");

      SelectClause selectClause = this.serviceRequest.getConnection().getSelect();
      // pageProvider becomes 1 when the connection's select clause lists any columns, otherwise it
      // stays 2.
      if ((selectClause != null) && (selectClause.getColumns().size() > 0)) {
        pageProvider = 1;
      }
      jobPool = new JobPool(this, parallelLevel);
      parallelProvider = new PageRingBuffer(pageSize, pageProvider, logger);
      // Published under chunkbuffer so that jobs can reach the buffer through the state store.
      stateStore.put(chunkBufferName, parallelProvider);

      synchronized (lock) {
        for (int i = 0; i < jobs.size(); i++) {
          jobPool.addJob(jobs.get(i));
        }
      }
    }
  }

  /**
   * Builds data-call parameters whose session carries the state store and this buffer as
   * pageprovider, then submits them; a ConfigException is kept in error and the submit still runs.
   */
  public void onStart(JobContext context)
  {
    ProviderParams job = new ProviderParams();
    job.context = this.sessionKey;
    job.request = serviceRequest;
    job.tableSource = this.tableHandle;
    job.flags = this.flags;
    job.queryType = this.jobType;
    job.tableType = CallType.CALL_TABLE_DATA;
    job.callFactory = this.serviceFactory.getCallFactory();

    try {
      CallRequest callRequest = new CallRequest(job.request, job.tableSource, job.flags, job.context, job.queryType, job.tableType, null);

      job.session = job.callFactory.create(callRequest, null);
      job.session.setAttribute("statestore", this.context.getNamedService("statestore"));
      job.session.setAttribute("pageprovider", this);
    } catch (ConfigException e) {
      error = e;
    }

    context.submit(job);
  }

  public void onStop(JobContext context)
  {
  }

  public void onPause(JobContext context)
  {
  }

  public void onJobStarted(JobContext context, Job job)
  {
    if ((job instanceof QueryJob))
      ((QueryJob)job).setLogger(logger);
  }

  public void onJobCompleted(JobContext context, Job job)
  {
    logger.log("Job [" + job.getName() + "] completed.", 2);
    // This count is what lets fetchPage finish.
    this.completedJobs.incrementAndGet();
  }

  public void onJobFailed(JobContext context, Job job, Exception exception)
  {
    error = exception;
  }

  class ProviderParams
  {
    Object context;

    ServiceRequest request;

    SqlSource tableSource;

    int flags;

    int queryType;

    CallType tableType;

    CallFactory callFactory;

    JobSession session;

    ProviderParams()
    {
    }
  }
}
