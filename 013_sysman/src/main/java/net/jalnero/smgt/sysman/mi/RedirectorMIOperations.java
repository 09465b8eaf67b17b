/*
 * Read-only int values a redirector exposes, named as request totals and per-user and global
 * bucket figures, in addition to those inherited from ManagementInterfaceOperations.
 */
package net.jalnero.smgt.sysman.mi;

public interface RedirectorMIOperations extends net.jalnero.smgt.sysman.mi.ManagementInterfaceOperations {
  int upTime();
  int acceptedRequests();
  int rejectedRequests();
  int numUserBuckets();
  int userBucketLimitReached();
  int userBucketDecrement();
  int userBucketMax();
  int globalBucketLimitReached();
  int globalBucketDecrement();
  int globalBucketMax();
}
