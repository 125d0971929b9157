package app.home;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brisabex.with.NhWithApp;
import com.brisabex.with.R;
import com.brisabex.with.data.GroupItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 단체방 목록 아답터 
 */
public final class GroupListAdapter2 extends BaseAdapter implements View.OnDragListener
{
	// ==============================
	// Static
	// ==============================
	
	public static final int DEFAULT_TYPE = 0;
	
	
	
	// ==============================
	// Member Variables
	// ==============================
	
	// -------------------------
	// Resources
	// -------------------------
	
	// Context
	public FragmentActivity context;
	
	// LayoutInflater
	public LayoutInflater inflater;
	
	// ArrayList
	public ArrayList items;
	
	
	// -------------------------
	// Utility
	// -------------------------
	
	// 리스트 핸들러 Fragment
	public HomeFragment listHost;
	
	// 현재 시간
	public long now;
	
	
	
	// ==============================
	// Public methods
	// ==============================
	
	// -------------------------
	// Overrided methods
	// -------------------------
	
	@Override
	public int getCount()
	{
		// A null list is treated as empty so the adapter can be attached before data arrives.
		if (items == null)
		{
			return 0;
		}
		else
		{
			return items.size();
		}
	}
	
	@Override
	public Object getItem(int position)
	{
		// Returns null rather than throwing when the list is missing or the position is stale
		// after a reorder.
		if (items == null)
		{
			return null;
		}
		
		try
		{
			return (GroupItem)items.get(position);
		}
		catch (final IndexOutOfBoundsException e)
		{
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public long getItemId(int position)
	{
		// Every row reports id 0, so stable ids cannot be relied on; rows are located by position
		// only.
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		GroupItem row;
		ItemViewHolder holder;
		
		// Copies the shared time once so every row in this pass compares against the same instant.
		final long now	= this.now;
		final Context context = this.context;
		
		// 초기화 되는 뷰가 없을 경우
		if (convertView == null)
		{
			// The holder caches child views so recycled rows skip the findViewById lookups.
			convertView = inflater.inflate(R.layout.item_home_group, parent, false);
			holder = new ItemViewHolder();
			holder.icon			= (ImageView)convertView.findViewById(R.id.iv_group);			// 프로필 이미지
			holder.lockIcon		= (ImageView)convertView.findViewById(R.id.iv_article_new);		// 새 글 아이콘
			holder.nameText 	= (TextView)convertView.findViewById(R.id.tv_group_name);		// 그룹명 또는 유저 이름
			holder.arrowIcon 	= (ImageView)convertView.findViewById(R.id.iv_group_2);			// 단체방함의 두번째 단체방 이미지
			holder.row			= convertView.findViewById(R.id.layout_group_box_2);			// 단체방함 이미지 layout
			holder.editIcon		= (ImageView)convertView.findViewById(R.id.iv_group_3);			// 단체방함의 세번째 단체방 이미지
			holder.deleteIcon	= (ImageView)convertView.findViewById(R.id.iv_group_4);			// 단체방함의 네번째 단체방 이미지
			holder.divider		= convertView.findViewById(R.id.iv_tweet);						// WLOG 게시판 표시
			convertView.setTag(holder);
		}
		else
		{
			holder = (ItemViewHolder)convertView.getTag();
		}
		
		// 아이콘에 position값을 태그한다
		holder.icon.setTag(position);
		
		// 드래그앤드롭 설정
		convertView.setOnDragListener(this);
		
		// A null or out-of-range item falls through to the empty-row branch instead of crashing.
		if (items != null)
		{
			try
			{
				row = (GroupItem)items.get(position);
			}
			catch (final IndexOutOfBoundsException e)
			{
				e.printStackTrace();
				row = null;
			}
		}
		else
		{
			row = null;
		}
		
		// 아이템이 없는 경우
		if (row == null)
		{
			// Recycled views keep their old state, so every widget a filled row may show is hidden
			// or cleared here.
			holder.nameText.setText("");
			holder.icon.setBackgroundColor(0);
			holder.lockIcon.setVisibility(View.GONE);
			holder.row.setVisibility(View.GONE);
			holder.arrowIcon.setVisibility(View.GONE);
		}
		else
		{
			// 공통 커뮤니티가 아닌 경우
			if (!row.publicGroup && (row.memberType == null || !row.memberType.equals("PUBLIC")))
			{
				// 단체방함의 경우
				if (row.isBox)
				{
					// listGroup is dereferenced here before the null check below, so a box row
					// must always carry a non-null list.
					final int memberCount = row.listGroup.size();
					
					// 커뮤니티 명 출력 (4개를 넘으면 개수를 함께 표시)
					if (memberCount > 4)
					{
						// Example: a group named "A" holding 5 rooms renders as " A(5)" with the
						// count in red.
						final String htmlString = String.format(Locale.getDefault(), "<font color='#616161'> %s(</font><font color='#ff0000'>%d</font><font color='#616161'>)</font>", row.groupName, memberCount);
						
						// Android N 24
						if (Build.VERSION.SDK_INT < 24)
						{
							holder.nameText.setText(Html.fromHtml(htmlString));
						}
						else
						{
							// From API 24 the HTML goes through this helper instead of the
							// deprecated single-argument Html.fromHtml.
							holder.nameText.setText(android.text.Html.fromHtml(htmlString, android.text.Html.FROM_HTML_MODE_LEGACY));
						}
					}
					else
					{
						holder.nameText.setText(row.groupName);
					}
					
					// 단체방의 멤버 수를 확인한다
					if (row.listGroup != null)
					{
						final int count = row.listGroup.size();
						
						// Each case fills one more preview slot: 1 shows icon only, 2 adds the
						// second image, 3 adds the third in the extra layout, 4+ shows four.
						switch (count)
						{
						// 비어있는 경우
						case 0:
							break;
						
						// 1개의 단체방 프로필이 존재할 경우
						case 1:
						{
							GroupItem group = null;
							
							try
							{
								group = (GroupItem)row.listGroup.get(0);
							}
							catch (final IndexOutOfBoundsException e)
							{
								e.printStackTrace();
							}
							
							if (group != null)
							{
								// Function의 경우
								if ("FUNCTION".equals(group.memberType))
								{
									setBitmapIfValid(holder.icon, getGroupBitmap(group));
								}
								else
								{
									setBlurredImage(holder.icon, getGroupBitmap(group));
								}
								
								// With one room, the extra image layout is hidden and only the
								// main icon remains.
								holder.row.setVisibility(View.GONE);
								holder.arrowIcon.setVisibility(View.GONE);
							}
						}
							break;
						
						// 2개의 단체방 프로필이 존재할 경우
						case 2:
						{
							GroupItem group = null;
							
							try
							{
								group = (GroupItem)row.listGroup.get(0);
							}
							catch (final IndexOutOfBoundsException e)
							{
								e.printStackTrace();
							}
							
							if (group != null)
							{
								// Function의 경우
								if ("FUNCTION".equals(group.memberType))
								{
									setBitmapIfValid(holder.icon, getGroupBitmap(group));
								}
								else
								{
									setBlurredImage(holder.icon, getGroupBitmap(group));
								}
								
								// 두번째 단체방 프로필 가져오기
								group = null;
								
								try
								{
									group = (GroupItem)row.listGroup.get(1);
								}
								catch (final IndexOutOfBoundsException e)
								{
									e.printStackTrace();
								}
								
								if (group != null)
								{
									// Function의 경우
									if ("FUNCTION".equals(group.memberType))
									{
										setBitmapIfValid(holder.arrowIcon, getGroupBitmap(group));
									}
									else
									{
										setBlurredImage(holder.arrowIcon, getGroupBitmap(group));
									}
									
									// Two previews use the main icon plus the second image; the
									// layout holding the third and fourth stays hidden.
									holder.row.setVisibility(View.GONE);
									holder.arrowIcon.setVisibility(View.VISIBLE);
								}	// 두번째 단체방 프로필 가져오기 - end
							}
						}
							break;
						
						// 3개의 단체방 프로필이 존재할 경우	
						case 3:
						{
							GroupItem group = null;
							
							try
							{
								group = (GroupItem)row.listGroup.get(0);
							}
							catch (final IndexOutOfBoundsException e)
							{
								e.printStackTrace();
							}
							
							if (group != null)
							{
								// Function의 경우
								if ("FUNCTION".equals(group.memberType))
								{
									setBitmapIfValid(holder.icon, getGroupBitmap(group));
								}
								else
								{
									setBlurredImage(holder.icon, getGroupBitmap(group));
								}
								
								// 두번째 단체방 프로필 가져오기
								group = null;
								
								try
								{
									group = (GroupItem)row.listGroup.get(1);
								}
								catch (final IndexOutOfBoundsException e)
								{
									e.printStackTrace();
								}
								
								if (group != null)
								{
									// Function의 경우
									if ("FUNCTION".equals(group.memberType))
									{
										setBitmapIfValid(holder.arrowIcon, getGroupBitmap(group));
									}
									else
									{
										setBlurredImage(holder.arrowIcon, getGroupBitmap(group));
									}
									
									// 세번째 단체방 프로필 가져오기
									group = null;
									
									try
									{
										group = (GroupItem)row.listGroup.get(2);
									}
									catch (final IndexOutOfBoundsException e)
									{
										e.printStackTrace();
									}
									
									if (group != null)
									{
										// Function의 경우
										if ("FUNCTION".equals(group.memberType))
										{
											setBitmapIfValid(holder.editIcon, getGroupBitmap(group));
										}
										else
										{
											setBlurredImage(holder.editIcon, getGroupBitmap(group));
										}
										
										holder.arrowIcon.setVisibility(View.VISIBLE);
										holder.editIcon.setVisibility(View.VISIBLE);
										// With three rooms the fourth slot is hidden, because a
										// recycled view may have shown it before.
										holder.deleteIcon.setVisibility(View.GONE);
										holder.row.setVisibility(View.VISIBLE);
									}	// 세번째 단체방 프로필 가져오기 - end
								}	// 두번째 단체방 프로필 가져오기 - end
							}
						}
							break;
						
						// 4개 이상의 단체방 프로필이 존재할 경우	
						default:
						{
							GroupItem group = null;
							
							try
							{
								group = (GroupItem)row.listGroup.get(0);
							}
							catch (final IndexOutOfBoundsException e)
							{
								e.printStackTrace();
							}
							
							if (group != null)
							{
								// Function의 경우
								if ("FUNCTION".equals(group.memberType))
								{
									setBitmapIfValid(holder.icon, getGroupBitmap(group));
								}
								else
								{
									setBlurredImage(holder.icon, getGroupBitmap(group));
								}
								
								// 두번째 단체방 프로필 가져오기
								group = null;
								
								try
								{
									group = (GroupItem)row.listGroup.get(1);
								}
								catch (final IndexOutOfBoundsException e)
								{
									e.printStackTrace();
								}
								
								if (group != null)
								{
									// Function의 경우
									if ("FUNCTION".equals(group.memberType))
									{
										setBitmapIfValid(holder.arrowIcon, getGroupBitmap(group));
									}
									else
									{
										setBlurredImage(holder.arrowIcon, getGroupBitmap(group));
									}
									
									// 세번째 단체방 프로필 가져오기
									group = null;
									
									try
									{
										group = (GroupItem)row.listGroup.get(2);
									}
									catch (final IndexOutOfBoundsException e)
									{
										e.printStackTrace();
									}
									
									if (group != null)
									{
										// Function의 경우
										if ("FUNCTION".equals(group.memberType))
										{
											setBitmapIfValid(holder.editIcon, getGroupBitmap(group));
										}
										else
										{
											setBlurredImage(holder.editIcon, getGroupBitmap(group));
										}
										
										// 네번째 단체방 프로필 가져오기
										group = null;
										
										try
										{
											group = (GroupItem)row.listGroup.get(3);
										}
										catch (final IndexOutOfBoundsException e)
										{
											e.printStackTrace();
										}
										
										if (group != null)
										{
											// Function의 경우
											if ("FUNCTION".equals(group.memberType))
											{
												setBitmapIfValid(holder.deleteIcon, getGroupBitmap(group));
											}
											else
											{
												setBlurredImage(holder.deleteIcon, getGroupBitmap(group));
											}
											
											holder.arrowIcon.setVisibility(View.VISIBLE);
											holder.editIcon.setVisibility(View.VISIBLE);
											holder.deleteIcon.setVisibility(View.VISIBLE);
											holder.row.setVisibility(View.VISIBLE);
										}	// 네번째 단체방 프로필 가져오기 - end
									}	// 세번째 단체방 프로필 가져오기 - end
								}	// 두번째 단체방 프로필 가져오기 - end
							}
						}
							break;
						}	// 멤버 -switch end
						
						// ---------------------------
						// 신규글 표시
						// ---------------------------
						
						try
						{
							// The badge turns on when any room in the box has an unread article
							// from the last one or two days.
							int state = 0;
							
							for (final GroupItem data : row.listGroup)
							{
								// 마지막 글이 읽은 시간 이후에 작성된 경우
								if (data.lastArticleDttm != 0 && data.lastArticleDttm > data.viewDttm)
								{
									// 현재시간과 마지막 글 작성시간과의 일수 차이를 구한다
									final long interval = (now - data.lastArticleDttm) / 86400000L;
									
									// 차이가 0일 또는 1일인 경우
									if (interval == 0 || interval == 1)
									{
										// 새 글 뱃지 활성화
										state = 1;
										
										// 종료
										break;
									}
								}
							}
								
							// 비활성화
							if (state == 0)
							{
								holder.lockIcon.setVisibility(View.GONE);
							}
							else
							{
								// 활성화
								holder.lockIcon.setVisibility(View.VISIBLE);
							}
						}
						catch (final IndexOutOfBoundsException e)
						{
							e.printStackTrace();
							holder.lockIcon.setVisibility(View.GONE);
						}
					}
				}
				else
				{
					// Text colour is set on every branch because recycled views keep the colour of
					// their last row.
					holder.nameText.setText(row.groupName);
					
					// 자신의 이름을 파란색으로 표시한다
					if (NhWithApp.userId.equals(row.userId))
					{
						holder.nameText.setTextColor(context.getResources().getColor(R.color.t_39afed));
					}
					else
					{
						holder.nameText.setTextColor(context.getResources().getColor(R.color.g_616161));
					}
					
					holder.row.setVisibility(View.GONE);
					holder.arrowIcon.setVisibility(View.GONE);
					
					// Function의 경우
					if ("FUNCTION".equals(row.memberType))
					{
						// FUNCTION rows show their bitmap as is and use their own text colour,
						// overriding the one just set.
						setBitmapIfValid(holder.icon, getGroupBitmap(row));
						holder.nameText.setTextColor(context.getResources().getColor(R.color.h_337aff));
					}
					else
					{
						setBlurredImage(holder.icon, getGroupBitmap(row));
					}
				}
			}
			// 공통 커뮤니티일 경우
			else
			{
				holder.row.setVisibility(View.GONE);
				holder.arrowIcon.setVisibility(View.GONE);
				
				holder.nameText.setText(row.groupName);
				
				// Function의 경우
				if ("FUNCTION".equals(row.memberType))
				{
					setBitmapIfValid(holder.icon, getGroupBitmap(row));
					holder.nameText.setTextColor(context.getResources().getColor(R.color.h_337aff));
				}
				else
				{
					setBlurredImage(holder.icon, getGroupBitmap(row));
					holder.nameText.setTextColor(context.getResources().getColor(R.color.g_616161));
				}
			}
			
			// ---------------------------
			// 단체방함이 아닌 경우에만 새 글을 체크한다 (단체방함은 위에서 처리한다)
			// ---------------------------
			
			if (!row.isBox)
			{
				// 마지막 글이 읽은 시간 이후에 작성된 경우
				if (row.lastArticleDttm != 0 && row.lastArticleDttm > row.viewDttm)
				{
					// 현재시간과 마지막 글 작성시간과의 일수 차이를 구한다
					final long gap = (now - row.lastArticleDttm) / 86400000L;
					
					// 차이가 0일 또는 1일인 경우
					if (gap == 0 || gap == 1)
					{
						// 활성화
						holder.lockIcon.setVisibility(View.VISIBLE);
					}
					else
					{
						// 정상상태로 만든다
						holder.lockIcon.setVisibility(View.GONE);
					}
				}
				// 새로 등록된 글이 없다면
				else
				{
					// 정상상태로 만든다
					holder.lockIcon.setVisibility(View.GONE);
				}
			}
			
			// The WLOG marker is set on both branches so recycled rows do not keep a stale marker.
			if (row.boardType != null && row.boardType.equals("WLOG"))
			{
				holder.divider.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.divider.setVisibility(View.GONE);
			}
		}	// 아이템이 존재 - end
		
		return convertView;
	}
	
	@Override
	public boolean onDrag(final View v, final DragEvent event)
	{
		// Reading the host once keeps it consistent for the whole event; without a host, every
		// drag event is refused.
		final HomeFragment listHost = this.listHost;
		
		if (listHost != null)
		{
			switch (event.getAction())
			{
			// 드래그 시작
			case DragEvent.ACTION_DRAG_STARTED:
				
				// 최상단에서 드래그 하는 경우 스크롤한다
				final int top = listHost.groupScroll.getScrollY();
				
				// A negative Y means the drag started above this view; older platforms scroll 50
				// px further.
				if (event.getY() < 0)
				{
					// 스크롤을 내려준다
					if (Build.VERSION.SDK_INT < 23)
					{
						listHost.groupScroll.smoothScrollTo(listHost.groupScroll.getScrollX(), top + 50);
					}
					else
					{
						listHost.groupScroll.smoothScrollTo(listHost.groupScroll.getScrollX(), top);
					}
					
					return true;
				}
				
			// ACTION_DRAG_STARTED falls through to here when Y is not negative, and ends at the
			// shared return true.
			case DragEvent.ACTION_DRAG_LOCATION:
			case DragEvent.ACTION_DRAG_ENTERED:
				break;
				
			// 뷰 영역을 벗어난 경우 스크롤을 올려준다
			case DragEvent.ACTION_DRAG_EXITED:
				
				// 현재 스크롤 위치
				final int newTop = listHost.groupScroll.getScrollY();
				
				// 스크롤을 올려준다
				if (newTop > listHost.groupGrid.getTop())
				{
					// 140px 올린다
					final int scrollTop = newTop - 140;
					
					// 그리드 상단보다 위로는 올리지 않는다
					listHost.groupScroll.smoothScrollTo(listHost.groupScroll.getScrollX(), (scrollTop < listHost.groupGrid.getTop()) ? listHost.groupGrid.getTop() : scrollTop);
					
					return true;
				}
				break;
				
			// 위치 변경
			case DragEvent.ACTION_DROP:
				
				// 드래그 하고 있는 아이템을 얻는다
				final View target2 = (View)event.getLocalState();
				
				// 표현될 아이템이 자신일 경우 처리하지 않는다
				if (target2 == v)
				{
					// Dropping a view onto itself leaves the order unchanged.
					return false;
				}
				
				// 이동할 아이템
				final int fromPosition = Integer.parseInt(target2.findViewById(R.id.iv_group).getTag().toString());
				final GroupItem fromGroup = (GroupItem)listHost.groups.get(fromPosition);
				
				// fromItem 이동할 수 없는 아이템인 경우 처리하지 않는다
				if (fromGroup.groupId.equals("GROUP_BOX") || fromGroup.groupId.equals("GROUP_NEW") || fromGroup.groupId.equals("WITH_INVITATION"))
				{
					return false;
				}
				
				// 이동될 아이템
				final int toPosition = Integer.parseInt(v.findViewById(R.id.iv_group).getTag().toString());
				final GroupItem toGroup = (GroupItem)listHost.groups.get(toPosition);
				
				// toItem 이동할 수 없는 아이템인 경우 처리하지 않는다
				if (toGroup.groupId.equals("GROUP_BOX") || toGroup.groupId.equals("GROUP_NEW") || toGroup.groupId.equals("WITH_INVITATION"))
				{
					return false;
				}
				
				// fromPosition의 아이템을 groups에서 제거하고 toPosition에 추가한다
				listHost.groups.remove(fromPosition);
				listHost.groups.add(toPosition, fromGroup);
				listHost.groupAdapter.notifyDataSetChanged();
				listHost.groupAdapter.notifyDataSetInvalidated();
				
				// 작업 취소
				if (listHost.groupLoadTask != null)
				{
					// An in-flight load is cancelled so it cannot overwrite the new order before
					// the sync below runs.
					listHost.groupLoadTask.cancel(true);
					listHost.groupLoadTask = null;
				}
				
				// 동기화 작업 생성 및 실행
				listHost.groupLoadTask = new GroupSyncTask(listHost, 0);
				// A sync task for the new order is started once the list has been reordered.
				listHost.groupLoadTask.execute(new Void[0]);
				
				// 드래그 하던 아이템을 보이게 처리
				target2.setVisibility(View.VISIBLE);
				break;
				
			// 드래깅 끝
			case DragEvent.ACTION_DRAG_ENDED:
				
				// 드롭 되었는지 체크
				final boolean success = event.getResult();
				
				if (!success)
				{
					final View target3 = (View)event.getLocalState();
					
					// 드롭이 실패한 경우 드래그하던 뷰를 지연 처리한다
					if (target3 != v && target3 != null)
					{
						// The delay lets the drag finish before the dragged view is restored.
						v.postDelayed(new ActionRunner(target3, 2), 10);
					}
				}
				// The drop result is passed back so the listener reports whether the drag ended in
				// a drop.
				return success;
				
			default:
				return false;
			}
			return true;
		}
		return false;
	}
	
	
	
	// ==============================
	// Other methods
	// ==============================
	
	// 비트맵 이미지를 적용한다
	public static void setBitmapIfValid(final ImageView target, final Bitmap bitmap)
	{
		// Recycled bitmaps are skipped, since drawing one throws; the view then keeps its previous
		// image.
		if (bitmap != null && !bitmap.isRecycled())
		{
			target.setImageBitmap(bitmap);
		}
	}
	
	// 단체방의 비트맵을 구한다
	public static Bitmap getGroupBitmap(final GroupItem item)
	{
		Bitmap bitmap;
		
		// 템플릿이 없으면 그룹 ID로 찾는다
		if (item.template.isEmpty())
		{
			// With no template the bitmap is looked up by group id; otherwise by the template key.
			bitmap = (Bitmap)NhWithApp.cacheMap.get(item.groupId);
		}
		else
		{
			bitmap = (Bitmap)NhWithApp.sessionMap.get(item.template);
		}
		
		if (bitmap == null)
		{
			// A missing bitmap falls back to a fixed session entry chosen by whether the group is
			// public; the result may still be null.
			if (item.publicGroup)
			{
				bitmap = (Bitmap)NhWithApp.sessionMap.get("1");
			}
			else
			{
				bitmap = (Bitmap)NhWithApp.sessionMap.get("107");
			}
		}
		
		return bitmap;
	}
	
	// 모서리를 둥글게 처리한 이미지를 적용한다
	public final void setBlurredImage(final ImageView imageView, final Bitmap bitmap)
	{
		if (bitmap != null && !bitmap.isRecycled())
		{
			final Resources resources = context.getResources();
			final androidx.core.graphics.drawable.RoundedBitmapDrawable forApi = androidx.core.graphics.drawable.RoundedBitmapDrawableFactory.create(resources, bitmap);
			
			// Android O 26
			if (Build.VERSION.SDK_INT < 26)
			{
				// Android M 23
				if (Build.VERSION.SDK_INT < 23)
				{
					// The value passed to d depends on bitmap width and platform level; wider
					// bitmaps get larger values.
					if (bitmap.getWidth() < 200)
					{
						forApi.setCornerRadius(12);
					}
					else if (bitmap.getWidth() < 300)
					{
						forApi.setCornerRadius(30);
					}
					else if (bitmap.getWidth() < 400)
					{
						forApi.setCornerRadius(40);
					}
					else
					{
						forApi.setCornerRadius(60);
					}
				}
				else
				{
					if (bitmap.getWidth() < 300)
					{
						forApi.setCornerRadius(30);
					}
					else if (bitmap.getWidth() < 400)
					{
						forApi.setCornerRadius(40);
					}
					else
					{
						forApi.setCornerRadius(50);
					}
				}
			}
			else
			{
				if (bitmap.getWidth() < 200)
				{
					forApi.setCornerRadius(25);
				}
				else if (bitmap.getWidth() < 300)
				{
					forApi.setCornerRadius(30);
				}
				else if (bitmap.getWidth() < 400)
				{
					forApi.setCornerRadius(40);
				}
				else
				{
					forApi.setCornerRadius(50);
				}
			}
			
			forApi.setAntiAlias(true);
			imageView.setImageDrawable(forApi);
		}
	}
}
