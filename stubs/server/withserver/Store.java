// Stand-in for the app's API server, which cannot be had: the data it keeps in memory.
// Users and their devices, groups with their members and boards, articles with comments, likes and
// polls, messages, schedules, invitations, settings and documents, seeded with a small company
// (위드상사) so that the app has something to show. ApiServer reads and changes it under one lock.
// Field names of the classes below are the JSON names of the app's com.brisabex.with.data classes,
// so Gson writes them as the app reads them; transient fields stay on the server.
package withserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Store {

	/** A person; the fields are those of ContactItem. */
	public static final class User {
		public String userId, userType, name, shortUserId, mobilePhoneNo, officePhoneNo, birthday, jobTitle, jobGrade;
		public String level1, level2, level3, level4, level5, level6, level7, level8, level9;
		public int displayOrder;
		public String motto;
		public long regDttm, chgDttm;
		public boolean inUse = true, solar = true, verifiedEmployee;
		public boolean privacyAgree, teenagerCertification, mobilePhoneNoOpenAgree, mobilePhoneNoOpenMust;
		public boolean privacy3rdOfferAgree, privacyAgreeSelect, termsAgree, privacyConsignment;
		transient String employeeNo, addr1, addr2;
		transient int jobLevel;
		transient byte[] photo;
		transient long photoDttm;
		public transient boolean locked, dormant, pushAgree;
		transient long privacyChgDttm;
		public transient final Map<String, Device> devices = new LinkedHashMap<>();
		transient final Set<String> closedPopups = new LinkedHashSet<>();
		/** Push settings: "MESSAGE", "CALENDAR", "DEVICE" and "ARTICLE:groupId" to allowed. */
		transient final Map<String, Boolean> push = new LinkedHashMap<>();
	}

	/** One installed app of a user. */
	public static final class Device {
		String deviceId, token, pushToken, appVersion, model, osType, osVersion, marketType;
		String password;
		long regDttm, unlockDttm;
	}

	/** A group; the fields are those of GroupItem that belong to the group itself. */
	public static final class Group {
		public String groupId, groupName, description, category, memberType, boardType, template, storeUrl;
		public String userId; // the leader
		public Integer displayOrder;
		public boolean publicGroup, company, useStore, inUse = true;
		public long regDttm, chgDttm;
		transient String photo; // base64
		transient long photoDttm;
	}

	/** One user in one group; role A leader, M member, S subscriber. Written as MemberItem. */
	public static final class Member {
		public String groupId, userId;
		public long chgDttm;
		public boolean inUse = true;
		transient String role;
	}

	/** A board of a group; the write/reply/attach rights are kept for members (G) and the leader (M). */
	public static final class Board {
		String boardId, groupId, boardName, evalType;
		int displayOrder;
		boolean writeG, replyG, attachG, writeM = true, replyM = true, attachM = true, share;
		long regDttm;
	}

	/** An article; the fields are those of BoardArticle. */
	public static final class Article {
		public String articleId, userId, boardId, title, content, thumbnailUrl;
		public String ogUrl, ogTitle, ogImage, ogDescription, evalType, recipientId;
		public long regDttm, chgDttm, endDttm;
		public boolean pinned, pushAlertReply, readCntHidden;
		transient String nodeId; // e-manual documents hang on a node instead of a board
		transient boolean popup, banner;
		transient final Set<String> readers = new LinkedHashSet<>();
		transient final Set<String> likers = new LinkedHashSet<>();
		transient final List<Comment> replies = new ArrayList<>();
		transient final List<AttachFile> files = new ArrayList<>();
		transient Poll poll;
		transient final List<PollOption> options = new ArrayList<>();
		transient int readCnt, replySeq;
	}

	/** ArticleComment. */
	public static final class Comment {
		public String userId, articleId, content, writer;
		public int replyNo;
		public long regDttm, chgDttm;
	}

	/** AttachFile without its content, which is fetched by api_post_file. */
	public static final class AttachFile {
		public String articleId, fileName, fileType;
		public long fileSize, regDttm, chgDttm;
		transient String content; // base64
	}

	/** Poll settings of a POLL article. */
	public static final class Poll {
		public boolean started, openParticipant, openResult;
		public long endDttm;
	}

	public static final class PollOption {
		String itemId, itemValue;
		final Set<String> voters = new LinkedHashSet<>();
	}

	/** A message with one receipt per receiver. */
	public static final class Message {
		public String messageId, senderId, title, content;
		public boolean illegal, encrypted, canceled, senderDeleted;
		public long regDttm, chgDttm, expirationDttm;
		public final Map<String, Receipt> receipts = new LinkedHashMap<>();
	}

	public static final class Receipt {
		public long recvConfirmDttm, chgDttm;
		public boolean deleted;
	}

	/** ScheduleItem fields of a schedule. */
	public static final class Schedule {
		public String calendarId, userId, title, content, location, color;
		public long startDttm, endDttm, regDttm, chgDttm;
		public boolean allDay;
		public int alarm;
		transient boolean usePush, wakeUpPush;
		transient final List<String> participants = new ArrayList<>();
	}

	public static final class Invite {
		String code, groupId, inviterId;
		long regDttm, endDttm;
	}

	public static final class SmsCode {
		String phone, name, code;
		long expires;
		boolean verified;
	}

	/** A node of the e-manual tree (ETaskNode) and the kind of manual it belongs to. */
	public static final class ManualNode {
		public String nodeId, parentNodeId, nodeName, title;
		public boolean isLeaf, hasSub;
		transient String nodeType;
	}

	/** A place where a QR code is shown for attendance. */
	public static final class QrPlace {
		String code, location, className;
	}

	/** Attendance as the app's Attendance class. */
	public static final class Attendance {
		public int attendanceSeq;
		public String seatNo, location, className;
		public long attendanceDttm, leaveDttm;
	}

	/** GroupCategory. */
	public static final class Category {
		public String category, categoryName;
		public boolean selected;
		public String url;
	}

	/** Menu of the home screen and of a group's side menu, and MoreRemoteMenu of the More tab. */
	public static final class Menu {
		public String imageUrl, id, name, action;
		transient boolean employeesOnly;
	}

	/** MoreRemoteApp: a recommended app of the More tab, its link and its store page. */
	public static final class App {
		public String name, imageUrl, id, app, market;
	}

	/** A document shown as an article: terms, privacy policy, help, guide, leave notice. */
	public static final class Doc {
		String title, content;
		long chgDttm;
	}

	public static final class Video {
		public String videoId, fileName, userId, boardId, groupId;
		public byte[] data;
	}

	public final Map<String, User> users = new LinkedHashMap<>();
	public final Map<String, Group> groups = new LinkedHashMap<>();
	public final List<Member> members = new ArrayList<>();
	public final Map<String, Board> boards = new LinkedHashMap<>();
	public final Map<String, Article> articles = new LinkedHashMap<>();
	public final Map<String, Message> messages = new LinkedHashMap<>();
	public final Map<String, Schedule> schedules = new LinkedHashMap<>();
	public final Map<String, Invite> invites = new LinkedHashMap<>();
	public final Map<String, SmsCode> smsCodes = new HashMap<>();
	public final Map<String, ManualNode> manualNodes = new LinkedHashMap<>();
	public final Map<String, QrPlace> qrPlaces = new LinkedHashMap<>();
	public final Map<String, List<Attendance>> attendances = new HashMap<>();
	public final List<Category> categories = new ArrayList<>();
	public final List<Menu> homeMenus = new ArrayList<>();
	public final List<Menu> moreMenus = new ArrayList<>();
	/** Side menu entries of each group (GroupBoard.menus), by group id. */
	public final Map<String, List<Menu>> groupMenus = new HashMap<>();
	public final List<App> apps = new ArrayList<>();
	public final Map<String, Doc> docs = new LinkedHashMap<>();
	public final Map<String, Video> videos = new HashMap<>();
	/** Text of the third-party offer consent shown to employees at registration. */
	public String privacy3rdOfferAgreement;
	/** Lowest app version still allowed (the app compares versions as floats). */
	public String appVersionLeast = "1.0";
	/** Highest app version any device reported; the app offers an update below it. */
	public String appVersionLatest = "1.0";
	/** A service notice page; when set, the media system check answers status 1 with this url. */
	public String systemNoticeUrl;

	private long seq = 5000; // seeded ids stay below this

	public String nextId(String prefix) {
		return prefix + (++seq);
	}

	public static long now() {
		return System.currentTimeMillis();
	}

	// ---- lookups ----

	public User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.inUse && phone.equals(u.mobilePhoneNo)) {
				return u;
			}
		}
		return null;
	}

	public Member member(String groupId, String userId) {
		for (Member m : members) {
			if (m.inUse && m.groupId.equals(groupId) && m.userId.equals(userId)) {
				return m;
			}
		}
		return null;
	}

	/** The role of a user in a group: A, M, S, or V for a visitor. */
	public String role(String groupId, String userId) {
		Member m = member(groupId, userId);
		return m == null ? "V" : m.role;
	}

	public List<Member> groupMembers(String groupId, String role) {
		List<Member> list = new ArrayList<>();
		for (Member m : members) {
			if (m.inUse && m.groupId.equals(groupId) && (role == null || role.equals(m.role))) {
				list.add(m);
			}
		}
		return list;
	}

	public List<Group> groupsOf(String userId) {
		List<Group> list = new ArrayList<>();
		for (Member m : members) {
			Group g = groups.get(m.groupId);
			if (m.inUse && m.userId.equals(userId) && g != null && g.inUse) {
				list.add(g);
			}
		}
		return list;
	}

	/** Adds or re-activates a membership, or changes its role. */
	public Member join(String groupId, String userId, String role) {
		Member m = null;
		for (Member x : members) {
			if (x.groupId.equals(groupId) && x.userId.equals(userId)) {
				m = x;
			}
		}
		if (m == null) {
			m = new Member();
			m.groupId = groupId;
			m.userId = userId;
			members.add(m);
		}
		m.role = role;
		m.inUse = true;
		m.chgDttm = now();
		Group g = groups.get(groupId);
		if (g != null) {
			g.chgDttm = m.chgDttm;
		}
		return m;
	}

	public void leave(String groupId, String userId) {
		Member m = member(groupId, userId);
		if (m != null) {
			m.inUse = false;
			m.chgDttm = now();
		}
	}

	public List<Board> boardsOf(String groupId) {
		List<Board> list = new ArrayList<>();
		for (Board b : boards.values()) {
			if (b.groupId.equals(groupId)) {
				list.add(b);
			}
		}
		list.sort((a, b) -> Integer.compare(a.displayOrder, b.displayOrder));
		return list;
	}

	public Group groupOfBoard(String boardId) {
		Board b = boards.get(boardId);
		return b == null ? null : groups.get(b.groupId);
	}

	/** The latest article date of a group, 0 without articles. */
	public long lastArticleDttm(String groupId) {
		long last = 0;
		for (Article a : articles.values()) {
			Board b = a.boardId == null ? null : boards.get(a.boardId);
			if (b != null && b.groupId.equals(groupId)) {
				last = Math.max(last, a.regDttm);
			}
		}
		return last;
	}

	/** Organisation name as the app shows it: the levels joined by spaces. */
	public static String orgName(User u) {
		StringBuilder sb = new StringBuilder();
		for (String level : new String[] {u.level1, u.level2, u.level3, u.level4, u.level5}) {
			if (level != null && !level.isEmpty()) {
				sb.append(sb.length() == 0 ? "" : " ").append(level);
			}
		}
		return sb.toString();
	}

	// ---- the seed: a company with three departments, six people, three groups ----

	public static Store seeded() {
		Store s = new Store();
		long t = now();
		long day = 24L * 60 * 60 * 1000;

		s.user("u1001", "김민준", "부장", "경영지원부", "01011110001", "02-3700-1001", "E1001", "서울특별시", "중구", 3, t - 400 * day);
		s.user("u1002", "이서연", "과장", "경영지원부", "01011110002", "02-3700-1002", "E1002", "서울특별시", "중구", 5, t - 300 * day);
		s.user("u1003", "박지훈", "차장", "영업부", "01011110003", "031-210-1003", "E1003", "경기도", "수원시", 4, t - 350 * day);
		s.user("u1004", "최수빈", "대리", "영업부", "01011110004", "031-210-1004", "E1004", "경기도", "성남시", 6, t - 200 * day);
		s.user("u1005", "정예준", "책임", "개발부", "01011110005", "02-3700-1005", "E1005", "서울특별시", "강남구", 4, t - 250 * day);
		s.user("u1006", "강하은", "사원", "개발부", "01011110006", "02-3700-1006", "E1006", "서울특별시", "강남구", 7, t - 30 * day);
		// The first four have the app installed on one device each; 정예준 and 강하은 have not yet.
		for (String id : new String[] {"u1001", "u1002", "u1003", "u1004"}) {
			User u = s.users.get(id);
			Device d = new Device();
			d.deviceId = "device-" + id;
			d.token = "token-" + id;
			d.appVersion = "1.0";
			d.osType = "ANDROID";
			d.regDttm = u.regDttm;
			u.devices.put(d.deviceId, d);
			u.privacyAgree = u.termsAgree = u.teenagerCertification = u.pushAgree = true;
			u.mobilePhoneNoOpenAgree = true;
		}

		Group g1 = s.group("g1", "위드상사", "위드상사 임직원 모두의 그룹입니다.", "ORG", "LIST", "u1001", false, t - 400 * day);
		g1.company = true;
		Group g2 = s.group("g2", "등산 동호회", "한 달에 한 번 함께 산에 오릅니다.", "USER", "LIST", "u1003", false, t - 200 * day);
		Group g3 = s.group("g3", "사내 독서모임", "누구나 구독하고 참여할 수 있는 독서모임입니다.", "PUBLIC", "LIST", "u1002", true, t - 150 * day);
		g3.category = "STUDY";
		for (User u : s.users.values()) {
			s.join("g1", u.userId, u.userId.equals("u1001") ? "A" : "M");
		}
		s.join("g2", "u1003", "A");
		s.join("g2", "u1004", "M");
		s.join("g2", "u1001", "M");
		s.join("g2", "u1006", "M");
		s.join("g3", "u1002", "A");
		s.join("g3", "u1005", "M");
		s.join("g3", "u1001", "S");
		for (Member m : s.members) {
			m.chgDttm = s.groups.get(m.groupId).regDttm;
		}

		Board b1 = s.board("b1", "g1", "공지사항", "LIKE", false, true);
		Board b2 = s.board("b2", "g2", "자유게시판", "LIKE", true, true);
		Board b3 = s.board("b3", "g3", "독서 토론", "VOTE", true, true);
		b1.regDttm = g1.regDttm;
		b2.regDttm = g2.regDttm;
		b3.regDttm = g3.regDttm;

		Article a1 = s.article("a1001", "b1", "u1001", "하반기 워크숍 안내",
				"<p>하반기 워크숍을 다음 달 셋째 주 금요일에 진행합니다.<br>장소: 본사 대회의실</p>", t - 5 * day);
		a1.pinned = true;
		a1.popup = true;
		a1.banner = true;
		a1.evalType = "LIKE";
		a1.likers.add("u1002");
		a1.readers.add("u1002");
		a1.readCnt = 1;
		Article a2 = s.article("a1002", "b2", "u1003", "10월 정기 산행 안내",
				"<p>10월 정기 산행은 북한산입니다. 오전 9시 구파발역 2번 출구에서 만납니다.</p>", t - 3 * day);
		a2.evalType = "LIKE";
		s.comment(a2, "u1004", "저도 참석합니다!", t - 2 * day);
		Article a3 = s.article("a1003", "b2", "u1003", "다음 산행지 투표", "<p>다음 달 산행지를 골라 주세요.</p>", t - day);
		a3.evalType = "POLL";
		a3.poll = new Poll();
		a3.poll.started = true;
		a3.poll.openResult = true;
		a3.poll.openParticipant = true;
		a3.poll.endDttm = t + 7 * day;
		for (String v : new String[] {"북한산", "관악산", "도봉산"}) {
			PollOption o = new PollOption();
			o.itemId = s.nextId("p");
			o.itemValue = v;
			a3.options.add(o);
		}
		a3.options.get(1).voters.add("u1004");
		Article a4 = s.article("a1004", "b3", "u1002", "이달의 책: 아몬드",
				"<p>이달의 책은 손원평 작가의 「아몬드」입니다. 셋째 주 목요일에 함께 이야기해요.</p>", t - 7 * day);
		a4.evalType = "VOTE";

		Invite inv = new Invite();
		inv.code = "INVITE01";
		inv.groupId = "g2";
		inv.inviterId = "u1003";
		inv.regDttm = t - day;
		inv.endDttm = t + 30 * day;
		s.invites.put(inv.code, inv);

		Message m1 = new Message();
		m1.messageId = "m1001";
		m1.senderId = "u1002";
		m1.title = "회의실 예약 확인";
		m1.content = "<p>내일 오전 10시 소회의실 예약해 두었습니다.</p>";
		m1.encrypted = true;
		m1.regDttm = m1.chgDttm = t - 2 * 60 * 60 * 1000;
		Receipt r1 = new Receipt();
		r1.chgDttm = m1.chgDttm;
		m1.receipts.put("u1001", r1);
		s.messages.put(m1.messageId, m1);

		Schedule sc = new Schedule();
		sc.calendarId = "c1001";
		sc.userId = "u1001";
		sc.title = "주간 회의";
		sc.content = "주간 업무 공유";
		sc.location = "본사 소회의실";
		sc.color = "#39afed";
		sc.startDttm = t + day;
		sc.endDttm = sc.startDttm + 60 * 60 * 1000;
		sc.regDttm = sc.chgDttm = t - day;
		sc.participants.add("u1002");
		s.schedules.put(sc.calendarId, sc);

		s.category("NONE", "전체");
		s.category("HOBBY", "취미");
		s.category("STUDY", "학습");
		s.category("VOLUNTEER", "봉사");

		s.menu(s.homeMenus, "qrcode", "QR 출석", null, false);
		s.menu(s.homeMenus, "withLife", "공개 그룹", "jscall://group?gid=g3", false);
		s.menu(s.moreMenus, "searchOrg", "조직도", null, true);
		s.menu(s.moreMenus, "searchName", "임직원 검색", null, true);
		s.menu(s.moreMenus, "searchAddress", "지역별 검색", null, true);
		s.menu(s.moreMenus, "searchIdeology", "그룹별 검색", null, true);
		s.menu(s.moreMenus, "eManual", "업무 매뉴얼", null, true);
		s.menu(s.moreMenus, "qrcode", "QR 출석", null, false);
		s.menu(s.moreMenus, "config", "설정", null, false);
		for (String id : new String[] {"g1", "g2", "g3"}) {
			s.menu(s.groupMenus.computeIfAbsent(id, k -> new ArrayList<>()), "vote", "투표", null, false);
		}
		s.app("withFarmUp", "위드 팜업", "withfarmup://main", "market://details?id=com.example.farmup");
		s.app("moduda", "모두다", "moduda://main", "market://details?id=com.example.moduda");

		s.node("n1", null, "eManual", "인사", false);
		s.node("n2", null, "eManual", "총무", false);
		s.node("n11", "n1", "eManual", "휴가 신청", true);
		s.node("n21", "n2", "eManual", "비품 신청", true);
		Article d1 = s.article("a1901", null, "u1002", "휴가 신청 절차",
				"<p>휴가는 사용 3일 전까지 그룹웨어에서 신청하고 부서장 승인을 받습니다.</p>", t - 100 * day);
		d1.nodeId = "n11";
		Article d2 = s.article("a1902", null, "u1002", "비품 신청 방법",
				"<p>비품은 매주 월요일 총무 담당자에게 신청서를 제출합니다.</p>", t - 90 * day);
		d2.nodeId = "n21";

		QrPlace q = new QrPlace();
		q.code = "QR-EDU-101";
		q.location = "본사 3층 교육장";
		q.className = "신입사원 교육";
		s.qrPlaces.put(q.code, q);

		s.doc("use_terms", "이용약관", "<h3>위드 서비스 이용약관</h3><p>제1조(목적) 이 약관은 위드 서비스의 이용 조건을 정합니다.</p>");
		s.doc("privacy", "개인정보 처리방침", "<h3>개인정보 처리방침</h3><p>이름, 휴대폰 번호, 소속 정보를 서비스 제공에 이용합니다.</p>");
		s.doc("privacy_guide", "개인정보 처리방침 변경 안내", "<p>개인정보 처리방침이 변경되었습니다. 변경된 내용을 확인해 주세요.</p>");
		s.doc("help", "도움말", "<h3>도움말</h3><p>홈 화면에서 그룹을 눌러 게시글을 볼 수 있습니다.</p>");
		s.doc("guide", "개인정보 이용 안내", "<p>수집한 개인정보는 회원 탈퇴 시 지체 없이 파기합니다.</p>");
		s.doc("leave", "서비스 탈퇴 안내", "<p>탈퇴하면 가입한 그룹과 주고받은 쪽지가 모두 삭제됩니다.</p>");
		s.privacy3rdOfferAgreement = "<p>위드상사는 임직원 확인을 위해 이름, 휴대폰 번호, 사번을 인사 시스템에 제공합니다.</p>";
		return s;
	}

	private User user(String id, String name, String jobTitle, String dept, String phone, String office,
			String employeeNo, String addr1, String addr2, int jobLevel, long regDttm) {
		User u = new User();
		u.userId = id;
		u.userType = "E";
		u.name = name;
		u.shortUserId = "W" + id.substring(1);
		u.mobilePhoneNo = phone;
		u.officePhoneNo = office;
		u.jobTitle = jobTitle;
		u.jobGrade = jobTitle;
		u.level1 = "위드상사";
		u.level2 = dept;
		u.displayOrder = users.size() + 1;
		u.regDttm = u.chgDttm = regDttm;
		u.verifiedEmployee = true;
		u.employeeNo = employeeNo;
		u.addr1 = addr1;
		u.addr2 = addr2;
		u.jobLevel = jobLevel;
		users.put(id, u);
		return u;
	}

	private Group group(String id, String name, String des, String memberType, String boardType, String leader,
			boolean publicGroup, long regDttm) {
		Group g = new Group();
		g.groupId = id;
		g.groupName = name;
		g.description = des;
		g.memberType = memberType;
		g.boardType = boardType;
		g.userId = leader;
		g.publicGroup = publicGroup;
		g.template = "100";
		g.displayOrder = groups.size() + 1;
		g.regDttm = g.chgDttm = regDttm;
		groups.put(id, g);
		return g;
	}

	Board board(String id, String groupId, String name, String evalType, boolean membersWrite, boolean share) {
		Board b = new Board();
		b.boardId = id;
		b.groupId = groupId;
		b.boardName = name;
		b.evalType = evalType;
		b.writeG = membersWrite;
		b.replyG = true;
		b.attachG = membersWrite;
		b.share = share;
		b.displayOrder = boardsOf(groupId).size() + 1;
		b.regDttm = now();
		boards.put(id, b);
		return b;
	}

	private Article article(String id, String boardId, String userId, String title, String content, long regDttm) {
		Article a = new Article();
		a.articleId = id;
		a.boardId = boardId;
		a.userId = userId;
		a.title = title;
		a.content = content;
		a.regDttm = a.chgDttm = regDttm;
		articles.put(id, a);
		return a;
	}

	Comment comment(Article a, String userId, String content, long regDttm) {
		Comment c = new Comment();
		c.articleId = a.articleId;
		c.userId = userId;
		c.writer = users.get(userId).name;
		c.content = content;
		c.replyNo = ++a.replySeq;
		c.regDttm = c.chgDttm = regDttm;
		a.replies.add(c);
		a.chgDttm = regDttm;
		return c;
	}

	private void category(String code, String name) {
		Category c = new Category();
		c.category = code;
		c.categoryName = name;
		categories.add(c);
	}

	private void menu(List<Menu> list, String id, String name, String action, boolean employeesOnly) {
		Menu m = new Menu();
		m.id = id;
		m.name = name;
		m.action = action;
		m.employeesOnly = employeesOnly;
		list.add(m);
	}

	private void app(String id, String name, String link, String market) {
		App a = new App();
		a.id = id;
		a.name = name;
		a.app = link;
		a.market = market;
		apps.add(a);
	}

	private void node(String id, String parent, String type, String name, boolean leaf) {
		ManualNode n = new ManualNode();
		n.nodeId = id;
		n.parentNodeId = parent;
		n.nodeName = name;
		n.title = name;
		n.isLeaf = leaf;
		n.hasSub = !leaf;
		n.nodeType = type;
		manualNodes.put(id, n);
	}

	private void doc(String key, String title, String content) {
		Doc d = new Doc();
		d.title = title;
		d.content = content;
		d.chgDttm = now();
		docs.put(key, d);
	}
}
