package app.home;

import android.content.Intent;

import com.bumptech.glide.Glide;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.group.PostSearchActivity;
import com.brisabex.with.home.NewArticlesActivity;
import com.brisabex.with.view.HeightResizeListView;

import java.util.ArrayList;

/**
 * 새 글 액티비티 액션 실행 클래스 
 */
public final class NewArticlesAction implements Runnable
{
	// ==============================
	// Member Variables
	// ==============================
	
	// NewArticlesActivity
	public final NewArticlesActivity activity;
	
	/**
	 * 액션 종류
	 * 0 : 로딩
	 * 1 : 닫기
	 * 2, 4 : 목록 초기화 및 로딩
	 * 3 : 검색
	 * 그 외 : 캐시 비우기
	 */
	public final int mode;
	
	
	
	// ==============================
	// Constructor
	// ==============================
	
	// 생성자
	public NewArticlesAction(final NewArticlesActivity activity, final int mode)
	{
		this.mode 	 = mode;
		this.activity = activity;
	}
	
	
	
	// ==============================
	// @Overrides
	// ==============================
	
	@Override
	public final void run()
	{
		// Modes 2 and 4 run the same reset steps.
		switch (this.mode)
		{
		// 로딩
		case 0:
		{
			// Activity
			final NewArticlesActivity activity = this.activity;
			
			activity.loadArticles(true);
		}
			break;
		
		// 액티비티 종료	
		case 1:
			// Activity
			final NewArticlesActivity activity2 = this.activity;
			
			activity2.onBackPressed();
			break;
			
		// 목록 초기화 및 로딩
		case 2:
		{
			// Activity
			final NewArticlesActivity activity3 = this.activity;
			
			// 리스트 초기화
			final ArrayList<PostItem> articles2 = activity3.articles;
			
			// 아답터 저장용 배열 리스트가 낫 널일 경우
			if (articles2 != null)
			{
				articles2.clear();
				// The list is told that its rows are gone before the reload refills them.
				if (((HeightResizeListView) activity3.findViewById(R.id.list_article)).getAdapter() != null)
				{
					NewArticlesActivity.refreshAdapter(activity3);
				}
			}
			// Every paging cursor is zeroed, so the reload starts from the first page and builds a
			// new adapter.
			activity3.lastPosition = 0;
			activity3.listOffset = 0;
			activity3.fromDttm = 0;
			activity3.toDttm = 0;
			activity3.currentDttm = 0;
			activity3.loadArticles(true);
		}
			break;
			
		// 검색
		case 3:
		{
			// Activity
			final NewArticlesActivity activity4 = this.activity;
			
			// 그룹 ID
			final String _groupId = "";
			
			// Search 액티비티 호출
			final Intent intent = new Intent(activity4, PostSearchActivity.class);
			// An empty group id is passed to the search screen.
			intent.putExtra("groupId", _groupId);
			activity4.startActivityForResult(intent, 1023);
		}
			break;
		
		// 목록 초기화 및 로딩
		case 4:
		{
			// Activity
			final NewArticlesActivity activity6 = this.activity;
			
			// 리스트 초기화
			final ArrayList<PostItem> articles5 = activity6.articles;
			
			// 아답터 저장용 배열 리스트가 낫 널일 경우
			if (articles5 != null)
			{
				articles5.clear();
				// The list is told that its rows are gone before the reload refills them.
				if (((HeightResizeListView) activity6.findViewById(R.id.list_article)).getAdapter() != null)
				{
					NewArticlesActivity.refreshAdapter(activity6);
				}
			}
			
			activity6.lastPosition = 0;
			activity6.listOffset = 0;
			activity6.fromDttm = 0;
			activity6.toDttm = 0;
			activity6.currentDttm = 0;
			activity6.loadArticles(true);
		}
			break;
			
		// 캐시 비우기
		default:
			// Activity
			final NewArticlesActivity activity5 = this.activity;
			
			// Glide clears the disk cache only off the main thread, so this mode must run on a
			// background thread.
			Glide.get(activity5).clearDiskCache();
			break;
		}
	}
}
