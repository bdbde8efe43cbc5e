package com.galmetra.lib.base.bean

/**
 * EventBus event: the course is finished, and the course screen closes.
 */
class EventFinishCourseAct
