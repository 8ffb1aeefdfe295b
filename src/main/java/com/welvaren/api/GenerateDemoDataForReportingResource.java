/*
 * Generates sample reporting data by starting process instances and completing tasks while the
 * workflow engine's clock is set to past moments. Both endpoints require the current user to be
 * able to manage their tenant, run the engine calls as that user, and then clear the authenticated
 * user and reset the clock. Task and job queries are limited to the user's engine tenant id, or to
 * records without a tenant when that id is null.
 */
package com.welvaren.api;

import com.welvaren.domain.idm.User;
import com.welvaren.security.SecurityUtils;
import com.welvaren.service.exception.BadRequestException;
import com.welvaren.service.exception.NotPermittedException;
import com.welvaren.util.TenantHelper;
import com.codahale.metrics.annotation.Timed;

import io.swagger.v3.oas.annotations.Hidden;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.inject.Inject;

import org.activiti.engine.ActivitiException;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.impl.identity.Authentication;
import org.activiti.engine.impl.util.CollectionUtil;
import org.activiti.engine.runtime.Clock;
import org.activiti.engine.runtime.Job;
import org.activiti.engine.runtime.JobQuery;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/enterprise/temporary/generate-report-data")
@Tag(name = "generate-report-data")
@Hidden
public class GenerateDemoDataForReportingResource {
    
    @Inject
    protected RepositoryService repositoryService;
    
    @Inject
    protected RuntimeService runtimeService;
  
    @Inject
    protected TaskService taskService;
    
    @Inject
    protected ManagementService managementService;
    
    /**
     * The engine clock is shared by all requests, and times set on it date what the engine
     * records, so every path below clears or resets it afterwards.
     */
    @Inject
    protected Clock clock;
    
    protected static Random random = new Random();

  @Timed
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/start-process", method = RequestMethod.GET, produces = "application/json")
  public void generateData(@RequestParam("userId") Long userId,
                           @RequestParam("processDefinitionKey")String processDefinitionKey) {
      User currentUser = SecurityUtils.getCurrentUserObject();
      String tenantIdForActiviti = TenantHelper.getTenantIdForUser(currentUser);
      if (!SecurityUtils.currentUserCanManageTenant(currentUser.getTenantId())) {
          throw new NotPermittedException();
      }
      
    // This is 150 days in milliseconds: 150*24*60*60 is 12,960,000 as an int, and the final
    // multiply by the long 1000 gives 12,960,000,000, which would not fit in an int.
    Date maxHistoricalDate = new Date(new Date().getTime() - (150 * 24*60*60*1000l));
    try {
        Authentication.setAuthenticatedUserId(String.valueOf(currentUser.getId()));
        startProcessInstance(processDefinitionKey, maxHistoricalDate, tenantIdForActiviti);
    } catch(ActivitiException e) {
        // Engine failures become a bad request carrying the engine's message, while other
        // exceptions propagate unchanged.
        throw new BadRequestException("The process could not be started: " + e.getMessage());
    } finally {
        Authentication.setAuthenticatedUserId(null);
        clock.reset();
    }
  }
  
  @Timed
  @ResponseStatus(value = HttpStatus.OK)
  @RequestMapping(value = "/complete-tasks", method = RequestMethod.GET, produces = "application/json")
  public void completeTasks(@RequestParam("userId") Long userId,
                            @RequestParam("processDefinitionKey")String processDefinitionKey) {
    User currentUser = SecurityUtils.getCurrentUserObject();
    String tenantIdForActiviti = TenantHelper.getTenantIdForUser(currentUser);
    if (!SecurityUtils.currentUserCanManageTenant(currentUser.getTenantId())) {
      throw new NotPermittedException();
    }
    
    Date maxHistoricalDate = new Date(new Date().getTime() - (365 * 24*60*60*1000l));
    try {
      Authentication.setAuthenticatedUserId(String.valueOf(currentUser.getId()));
      executeSomeTasks(processDefinitionKey, maxHistoricalDate, userId, tenantIdForActiviti);
    } catch(Exception ignore) {
    } finally {
      Authentication.setAuthenticatedUserId(null);
    }
    // This runs after the try whenever an Exception was raised, because the catch above discards
    // it, so the request still answers 200 once the permission check has passed.
    clock.reset();
  }
  
  protected void startProcessInstance(String processDefinitionKey, Date maxHistoricalDate, String tenantId) {
    if (maxHistoricalDate != null) { 
      // Picks one instant between maxHistoricalDate and now: with the 150-day window, nextLong
      // returns an offset in [0, 12,960,000,000) ms that is added to the start. All five instances
      // below share this instant.
      clock.setCurrentTime(new Date(maxHistoricalDate.getTime() + nextLong(System.currentTimeMillis() - maxHistoricalDate.getTime())));
    }
    // The manager variable is overwritten by each true coin flip, so the last value is chosen half
    // the time and each of the other two a quarter of the time.
    for (int i = 0; i < 5; i++) {
        Map<String, Object> vars = new HashMap<>();
        vars.put("customerId", random.nextInt(100000));
        vars.put("responsibleManager", "Jack Sparrow");
        if (random.nextBoolean()) {
          vars.put("responsibleManager", "John Connor");
        }
        if (random.nextBoolean()) {
          vars.put("responsibleManager", "Sarah Connor");
        }
        vars.put("monetaryAmount", random.nextInt(100000));
        vars.put("outcome", random.nextBoolean() ? "A" : "B");
        
        String businessKey = "account-" + random.nextInt(100000);
        
        if (tenantId == null) {
            runtimeService.startProcessInstanceByKey(processDefinitionKey, businessKey,
                    vars);
        } else {
            runtimeService.startProcessInstanceByKeyAndTenantId(processDefinitionKey, businessKey,
                    vars, tenantId);
        }
      
    }
    clock.setCurrentTime(null);
  }
  
  
  public void executeSomeTasks(String processDefinitionKey, Date maxHistoricalDate, Long userId, String tenantId) {
        Task task = null;
        // The query is ordered by create time descending, so get(0) is the newest open task, and
        // counting first keeps get(0) off an empty list.
        if (buildTaskQuery(processDefinitionKey, tenantId).count() > 0) {
            task = buildTaskQuery(processDefinitionKey, tenantId).list().get(0);
        }
        // random.nextInt(1000) is drawn again on every pass, so the loop ends at the first pass
        // whose fresh bound is not above i. It can run zero times and usually runs far fewer than
        // 1000 times.
        for (int i = 0; i < random.nextInt(1000); i++) {
            if (task != null) {
                if (maxHistoricalDate != null) { 
                    Date createTime = task.getCreateTime();
                    // Dates the completion up to 15 days (1,296,000,000 ms) after the task was
                    // created.
                    clock.setCurrentTime(new Date(createTime.getTime() + nextLong(15*24*60*60*1000l)));
                }
                task.setAssignee("" + userId);
                taskService.saveTask(task);
                taskService.complete(task.getId(), CollectionUtil.singletonMap("outcome", random.nextBoolean() ? "A" : "B"));
                if (maxHistoricalDate != null) {
                    clock.setCurrentTime(null);
                }
            }
            if (buildTaskQuery(processDefinitionKey, tenantId).count() > 0) {
                task = buildTaskQuery(processDefinitionKey, tenantId).list().get(0);
            }
        }
  }
  
  /**
   * A null tenant id selects tasks without a tenant, not tasks of every tenant.
   */
  private TaskQuery buildTaskQuery(String processDefinitionKey, String tenantId) {
      if (tenantId == null) {
          return taskService.createTaskQuery().processDefinitionKey(processDefinitionKey).taskWithoutTenantId().orderByTaskCreateTime().desc();
      }
      
      return taskService.createTaskQuery().processDefinitionKey(processDefinitionKey).taskTenantId(tenantId).orderByTaskCreateTime().desc();
  }
  
  /**
   * Runs the first job found for the tenant, with the clock set up to 30 days past the job's due
   * date so that the execution is dated then.
   */
  public void executeAJob(Date maxHistoricalDate, String tenantId) {
      Job job = null;
      if (buildJobQuery(tenantId).count() > 0) {
          List<Job> jobs = buildJobQuery(tenantId).list();
          if (jobs.size() > 0) {
              job = jobs.get(0);
          }
      }
      if (job != null) {
         if (maxHistoricalDate != null) { 
           Date createTime = job.getDuedate();
           clock.setCurrentTime(new Date(createTime.getTime() + nextLong(30*24*60*60*1000l)));
         }
         managementService.executeJob(job.getId());
         if (maxHistoricalDate != null) {
           clock.setCurrentTime(null);
         }
      }
  }
  
  private JobQuery buildJobQuery(String tenantId) {
      if (tenantId == null) {
          return managementService.createJobQuery().jobWithoutTenantId();
      }
      
      return managementService.createJobQuery().jobTenantId(tenantId);
  }
  
  // Uniform random value in [0, n), rejecting samples that would bias the modulo
  private long nextLong(long n) {
      long bits, val;
      do { 
          // Shifting left and then unsigned-right by one clears the sign bit, so bits lies in [0,
          // 2^63). bits-val+(n-1) turns negative only by overflow, which happens when bits falls
          // in the last incomplete block of n values, so those draws are retried. n must be
          // positive, because an n of 0 makes % throw ArithmeticException.
          bits = (random.nextLong() << 1) >>> 1;
          val = bits % n;
      } while (bits-val+(n-1) < 0L);
      return val;
  }
  
}
