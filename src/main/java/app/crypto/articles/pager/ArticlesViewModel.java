/*
 * Loads the pager's article list through AsideSummaryLoader and publishes the accounts of the
 * result through articlesLiveData. loadArticles sets the loader's filter and page fields before
 * each run. The load runs on the RxJava io scheduler and its result arrives on the Android main
 * thread.
 */
package app.crypto.articles.pager;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.auth.model.AccountList;
import app.auth.model.AuthSession;
import app.auth.tasks.AsideSummaryLoader;
import app.auth.viewmodel.StateViewModel;
import app.base.task.Result;
import app.base.task.ResultCallback;

import java.util.List;

public class ArticlesViewModel extends StateViewModel {

	public final AsideSummaryLoader repository;
	public final MutableLiveData<List<AuthSession>> articlesLiveData;

	public ArticlesViewModel(Application application,
	                         AsideSummaryLoader repository) {
		super(application);

		this.repository = repository;
		articlesLiveData = new MutableLiveData<>();
	}

	public void loadArticles() {
		repository.filter = "crypto_currency";
		repository.page = 100;
		repository.execute(io.reactivex.schedulers.Schedulers.io(), io.reactivex.android.schedulers.AndroidSchedulers.mainThread(), new ResultCallback<AccountList>() {
			@Override
			public void onSuccess(Result.SuccessResult<AccountList> result) {
				// LiveData.setValue must run on the main thread, which the mainThread scheduler
				// passed above provides.
				articlesLiveData.setValue(result.value.accounts);
			}

			@Override
			public void onError(Result.ErrorResult err) {
			}
		});
	}

	/**
	 * Returns the same mutable instance each time, so observers and loadArticles share it.
	 */
	public MutableLiveData<List<AuthSession>> getArticles() {
		return articlesLiveData;
	}

	@Override
	public void onCleared() {
		// Cancels the loader when the view model is cleared.
		repository.cancel();
	}
}
