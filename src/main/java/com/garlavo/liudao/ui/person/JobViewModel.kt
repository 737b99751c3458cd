/*
 * Loads the two-level job list with the user's current job preselected, and sends a newly chosen
 * job to the server. loadJobList marks the match inside the stream and records it in selectedJob
 * and selectedSubJob before the list is published to jobList. updateJob sends the chosen job's id.
 * On success, JobUpdateConsumer copies the id and name into the cached entity, saves the name to
 * the user table and posts an UpUserInfoEvent, all before the observer sets eventLiveData. Errors
 * from either request go to messageLiveData.
 */
package com.garlavo.liudao.ui.person

import android.arch.lifecycle.MutableLiveData
import com.garlavo.liudao.LocalDataCache
import com.garlavo.liudao.ioToMainThread
import com.garlavo.liudao.base.BaseViewModel
import com.garlavo.liudao.base.RxBus
import com.garlavo.liudao.event.UpUserInfoEvent
import com.garlavo.liudao.http.HttpResult
import com.garlavo.liudao.http.ResultObserver
import com.garlavo.liudao.model.JobListModel
import com.garlavo.liudao.model.UserModel
import com.garlavo.liudao.model.entity.CommonListEntity
import com.garlavo.liudao.model.entity.JobListEntity
import io.reactivex.functions.Consumer

class JobViewModel : BaseViewModel() {
    val jobList: MutableLiveData<List<JobListEntity>?> = MutableLiveData()
    /**
     * Parent entry whose child matched the cached job_id; it keeps any earlier value when no child
     * matches.
     */
    var selectedJob: JobListEntity? = null
    var selectedSubJob: JobListEntity? = null

    /**
     * 更新职业
     */
    fun updateJob(entity: JobListEntity?) {
        // A null entity sends a null job id.
        val d = UserModel().modifyProfile(jobId = entity?.job_id)
                ?.doOnNext(JobUpdateConsumer(entity))
                ?.ioToMainThread()
                ?.subscribeWith(object : ResultObserver<Any?>() {
                    override fun onSuccess(t: Any?) {
                        eventLiveData.value = t
                    }

                    override fun onFailure(message: String?) {
                        messageLiveData.value = message
                    }
                })
        addDisposable(d)
    }

    /**
     * 加载职业列表
     */
    fun loadJobList() {
        val d = JobListModel().jobList
                .doOnNext(object : Consumer<HttpResult<CommonListEntity<JobListEntity>>> {
                    override fun accept(t: HttpResult<CommonListEntity<JobListEntity>>) {
                        handleJobList(t)
                    }

                    /**
                     * 定位到已选中位置
                     */
                    fun handleJobList(result: HttpResult<CommonListEntity<JobListEntity>>) {
                        // Does nothing if the response carries no data or no list.
                        result.data?.list?.run {
                            val userInfoEntity = LocalDataCache.userInfoEntity
                            val userJobId = userInfoEntity?.job_id
                            //找到用户职业，并标记为选中
                            var hasSelected = false
                            // Only children are compared against the user's job_id, and a parent
                            // with null children is skipped. For example, with a cached job_id of
                            // 12 and a match in the second parent's third child, that child and
                            // the second parent are flagged and saved, and no later parent is
                            // checked.
                            forEach {
                                it.children?.let { children ->
                                    for (child in children) {
                                        if (child.job_id == userJobId) {
                                            child.isSelected = true
                                            it.isSelected = true
                                            //保存选中的职业
                                            selectedJob = it
                                            selectedSubJob = child
                                            hasSelected = true
                                            // This break leaves only the inner loop; the
                                            // hasSelected check below then ends the outer forEach.
                                            break
                                        }
                                    }
                                }
                                if (hasSelected) {
                                    // return@run exits the whole run block, which stops forEach
                                    // after the first match.
                                    return@run
                                }
                            }
                        }
                    }
                })
                .ioToMainThread()
                .subscribeWith(object : ResultObserver<CommonListEntity<JobListEntity>?>() {
                    override fun onSuccess(result: CommonListEntity<JobListEntity>?) {
                        // onSuccess receives the unwrapped payload, so the list already carries
                        // the selection flags set above.
                        jobList.value = result?.list
                    }

                    override fun onFailure(message: String?) {
                        messageLiveData.value = message
                    }
                })
        addDisposable(d)
    }

    /**
     * 处理职业更新结果
     */
    class JobUpdateConsumer(private val entity: JobListEntity?) : Consumer<Any?> {
        override fun accept(t: Any?) {
            handleJobUpdateResult(t as HttpResult<Any?>)
        }

        fun handleJobUpdateResult(result: HttpResult<Any?>) {
            if (result.isSuccess) {
                val userInfoEntity = LocalDataCache.userInfoEntity
                userInfoEntity?.run {
                    // With a null entity the id falls back to 0 while the name becomes null.
                    this.job_id = entity?.job_id ?: 0
                    this.job_name = entity?.job_name
                }
                val userInfoTable = LocalDataCache.userInfoTable
                userInfoTable.job_name = entity?.job_name
                LocalDataCache.saveUserInfo(userInfoTable)
                RxBus.instance.post(
                    UpUserInfoEvent(
                        6,
                        userInfoEntity
                    )
                )
            }
        }
    }
}
