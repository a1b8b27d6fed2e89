/*
 * Builds ViewModel factories for the scoring and patient screens and hands each one its
 * repository, so callers never construct repositories. The score factories get the repository from
 * ScoreRepository.getInstance with ApiManager.apiService. The patient factory gets
 * STPatientRepository.getInstance.
 */
package com.dormera.lib_scoring_tool.util

import com.dormera.lib_scoring_tool.core.form.helper.ItemFormDesignHelper
import com.dormera.lib_scoring_tool.core.repository.ScoreRepository
import com.dormera.lib_scoring_tool.network.ApiManager
import com.dormera.lib_scoring_tool.patient.repository.STPatientRepository
import com.dormera.lib_scoring_tool.patient.viewmodel.STPatientViewModelFactory
import com.dormera.lib_scoring_tool.score.viewmodel.ScoreDetailViewModelFactory
import com.dormera.lib_scoring_tool.score.viewmodel.ScoreToolViewModelFactory
import com.dormera.lib_scoring_tool.score.viewmodel.ScoreViewModelFactory

object InjectorUtils {

    /**
     * Looked up on every provider call rather than kept in a field, so each factory receives
     * whatever getInstance returns at that moment.
     */
    private fun getScoreRepository(): ScoreRepository {
        return ScoreRepository.getInstance(
            ApiManager.apiService
        )
    }

    //评分表模块
    fun provideScoreToolViewModelFactory(formId: Int): ScoreToolViewModelFactory {
        val repository = getScoreRepository()
        return ScoreToolViewModelFactory(formId, repository)
    }

    //评分模块
    fun provideScoreViewModelFactory(formId: Int): ScoreViewModelFactory {
        val repository = getScoreRepository()
        return ScoreViewModelFactory(formId, repository)
    }

    //评分详情模块
    fun provideScoreDetailViewModelFactory(
        formId: Int,
        entityId: String
    ): ScoreDetailViewModelFactory {
        val repository = getScoreRepository()
        return ScoreDetailViewModelFactory(formId, entityId, repository)
    }

    //界面设计器解析器
    fun provideItemFormDesignHelper(): ItemFormDesignHelper {
        // A new helper on each call; callers share nothing.
        return ItemFormDesignHelper()
    }

    private fun getSTPatientRepository(): STPatientRepository {
        return STPatientRepository.getInstance()
    }

    //患者需要
    fun provideSTPatientViewModelFactory(): STPatientViewModelFactory {
        val repository = getSTPatientRepository()
        return STPatientViewModelFactory(repository)
    }
}
