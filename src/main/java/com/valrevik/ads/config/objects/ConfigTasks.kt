package com.valrevik.ads.config.objects

class ConfigTasks : ArrayList<ConfigTask>() {

    /**
     * Scans in list order and returns the first match, so later tasks with the same id are never
     * found.
     */
    fun getTaskById(id: String): ConfigTask? {
        forEach {
            if(it.id == id) {
                return it
            }
        }
        return null
    }

    /**
     * Keeps list order and leaves out tasks without an order, even when they are active.
     */
    fun getActiveTasksWithOrder(): List<ConfigTask> {
        return this.filter { configTask -> configTask.active && configTask.order != null }
    }
}
