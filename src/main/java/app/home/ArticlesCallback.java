package app.home;

import com.google.gson.JsonSyntaxException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import app.db.WithDatabase;
import util.JsonMapperProvider;
import network.ErrorListener;
import network.ResponseListener;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.PostItem;
import com.brisabex.with.data.ResponseArticles;
import com.brisabex.with.home.NewArticlesActivity;
import com.brisabex.with.view.HeightResizeListView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * NewArticlesActivity 콜백 처리 리스너 
 */
public final class ArticlesCallback implements ResponseListener, ErrorListener
{
	// ==============================
	// Member Variables
	// ==============================
	
	/**
	 * 요청 종류
	 * 0 : 시간 초과 시 로딩도 종료한다
	 */
	public final int mode;
	
	// NewArticlesActivity
	public final NewArticlesActivity activity;
	
	
	
	// ==============================
	// Constructor
	// ==============================
	
	// 생성자
	public ArticlesCallback(final NewArticlesActivity activity, final int mode)
	{
		this.mode 	 = mode;
		this.activity = activity;
	}
	
	
	
	// ==============================
	// @Overrides
	// ==============================
	
	@Override
	public void onError()
	{
		// Activity
		final NewArticlesActivity activity = this.activity;
		
		// Mode 0 also stops the loading indicator; other modes only show the timeout message.
		switch (mode)
		{
		case 0:
		
			// 진행중인 로딩을 종료한다
			activity.stopLoading();
					
			// 메세지 처리
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			break;
			
		default:
			
			// 메세지 처리
			NhWithApp.showToast(activity.getString(R.string.http_timeout_error));
			break;
		}
	}
	
	@Override
	public void onResponse(final JSONObject response)
	{
		// JSON 파싱
		ResponseArticles result;
		
		try
		{
			// A parse failure is treated the same as an empty result.
			result = (ResponseArticles)JsonMapperProvider.getMapper().fromJson(response.toString(), ResponseArticles.class);
		}
		catch (final JsonSyntaxException e)
		{
			e.printStackTrace();
			result = null;
		}
		
		// Result가 비어있을 경우
		if (result == null)
		{
			// 진행중인 로딩을 종료한다
			activity.stopLoading();
			
			// 메세지 처리
			NhWithApp.showToast(activity.getString(R.string.data_error));
		}
		// 반송 메세지가 존재할 경우
		else if (!result.success)
		{
			// 진행중인 로딩을 종료한다
			activity.stopLoading();
			
			// 메세지 처리
			if (result.message != null)
			{
				NhWithApp.showToast(result.message);
			}
		}
		// 정상처리 완료
		else
		{
			// 갱신된 토큰 등록하기
			if (result.token != null)
			{
				// A renewed token is saved before the activity state is checked, so it is kept
				// even while finishing.
				NhWithApp.instance.putStringSetting("token", result.token);
			}
			
			// Activity
			final NewArticlesActivity activity = this.activity;
			
			// Activity가 종료 중인 경우
			if (activity.isFinishing())
			{
				// 리스트를 비운다
				if (result.records != null)
				{
					// A finishing activity discards the records and only stops the loading
					// indicator.
					result.records.clear();
				}
				result.records = null;
				
				// 진행중인 로딩을 종료한다
				activity.stopLoading();
			}
			// Activity가 정상적
			else
			{
				// 로딩할 배열 리스트
				final ArrayList<PostItem> list = result.records;
				
				// 검색 결과가 없을 경우
				if (list == null || list.isEmpty())
				{
					// 진행중인 로딩을 종료한다
					activity.stopLoading();
				}
				else
				{
					// 아답터 저장용 배열 리스트
					final ArrayList<PostItem> articles = activity.articles;
					
					// 아답터 저장용 배열 리스트가 낫 널일 경우
					if (articles != null)
					{
						// 새로운 내역
						activity.pendingCount = list.size();
						
						// 로딩한 아이템 등록
						articles.addAll(list);
						
						// 추가된 글이 처음 실행되었을 경우
						if (activity.lastPosition == 0)
						{
							// Article Record
							final ArrayList<PostItem> items = articles;
					    	
					    	if (items != null && !items.isEmpty())
					    	{
					    		// 단체방 테이블
					    		final WithDatabase	with = WithDatabase.getInstance(activity);
					    		
					    		// SQLite Database
					    		final SQLiteDatabase db = with.getReadableDatabase();
					    		
					    		long currentTime = -1;
					    		SQLiteStatement statQuery = null;
					    		
					    		// 최근에 읽은 글 시간을 구한다
					    		try
					    		{
					    			// The latest view time across all groups is passed to the
					    			// adapter; it stays -1 if the statement cannot compile.
					    			statQuery = db.compileStatement("SELECT MAX(viewDttm) FROM tb_group");
					    		}
					    		catch (final SQLiteException e)
					    		{
					    			e.printStackTrace();
					    		}
					    		
					    		if (statQuery != null)
					    		{
					    			currentTime = statQuery.simpleQueryForLong();
					    			statQuery.close();
					    		}
					    		
					    		// UI 설정 작업 클래스
								final PostListAdapter listAdapter = new PostListAdapter(activity, items);
								listAdapter.currentTime = currentTime;
								
								// 리스트뷰 설정
								final HeightResizeListView layout = (HeightResizeListView)activity.findViewById(R.id.list_article);
								layout.setAdapter(listAdapter);
								listAdapter.notifyDataSetChanged();
								listAdapter.notifyDataSetInvalidated();
					    	}
						}
						// 항목이 추가되는 경우
						else 
						{
							// 추가된 항목을 아답터에 즉시 알린다
							final HeightResizeListView layout = (HeightResizeListView)activity.findViewById(R.id.list_article);
							if (layout != null && layout.getAdapter() instanceof PostListAdapter)
							{
								((PostListAdapter)layout.getAdapter()).notifyDataSetChanged();
							}
							
							// 목록 갱신 작업
							activity.handler.postDelayed(new ArticleListTask(this, 0), 20);
						}
						
						// 새글 갯수
						final int newItems = activity.pendingCount;
						
						// 마지막 글 순번
						activity.lastPosition += newItems;
						
						// 다음 페이지 정보 가져오기
						activity.listOffset 	= result.offset;
						activity.fromDttm 		= result.fromDttm;
						activity.toDttm 		= result.toDttm;
						activity.currentDttm 	= result.currDttm;
						
						// 전송 종료
						activity.handler.postDelayed(new ArticleListTask(this, 1), 100);
						
						// 리스트를 비운다
						result.records.clear();
					}
					// 그 외 경우
					else
					{
						// 진행중인 로딩을 종료한다
						activity.stopLoading();
					}
				}
			}
		}
	}
}
