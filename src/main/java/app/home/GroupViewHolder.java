package app.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 리스트 아이템 뷰를 보관하는 클래스 
 */
public final class GroupViewHolder
{
	// -------------------------
	// Components
	// -------------------------
	
	// 단체방 프로필 이미지
	public	ImageView 	groupIcon;
	/**
	 * Extra preview images for a group showing more than one room.
	 */
	public	ImageView 	groupIcon2;
	public	ImageView 	groupIcon3;
	
	// 단체방 제목 표시
	public	TextView	groupName;
	
	// 새 글 아이콘
	public	View 		newArticleBadge;
}
