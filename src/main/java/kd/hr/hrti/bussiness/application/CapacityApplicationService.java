/*
 * Capability storage application service; the capability storage form names its logger after it.
 */
package kd.hr.hrti.bussiness.application;

/**
 * @desc 能力库应用服务
 */
public class CapacityApplicationService {
}
