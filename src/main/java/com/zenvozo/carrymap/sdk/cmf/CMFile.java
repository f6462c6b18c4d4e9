/*
 * Opens a content package file by path, works out whether it may be fully accessed, and reads its
 * metadata, map, preview, logo and search results. The constructor runs checkAccess and then
 * loadMetaData. checkAccess reads the protection options and then tests start date, expiry date,
 * device id and password in that order. Each test sets a deny flag, and together they give
 * openState and reason. The methods that read data each open their own MapCatalog by path,
 * authorize it with the stored password and deviceId, and dispose it in a finally block. lock and
 * unlock rerun the checks, and getMap caches the full extent.
 */
package com.zenvozo.carrymap.sdk.cmf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zenvozo.carrymap.sdk.carto.Map;
import com.zenvozo.carrymap.sdk.cmf.AccessException.Reason;
import com.zenvozo.carrymap.sdk.common.PropertySet;
import com.zenvozo.carrymap.sdk.geodatabase.Workspace;
import com.zenvozo.carrymap.sdk.geodatabase.row.metadata.Metadata;
import com.zenvozo.carrymap.sdk.geodatabase.row.metadata.ProtectionOptions;
import com.zenvozo.carrymap.sdk.geodatabase.row.preview.PreviewRow;
import com.zenvozo.carrymap.sdk.geometry.Envelope;
import com.zenvozo.carrymap.sdk.geometry.SpatialReference;
import com.zenvozo.carrymap.sdk.search.SearchWorkspace;
import com.zenvozo.carrymap.sdk.search.Searchable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 内容包类. 该类封装了对 *.cmf 文件的读取操作
 *
 */
public class CMFile {
	/**
	 * 表示内容包的打开状态.
	 */
	public enum OpenState{
		/**
		 * 受限的访问. 只能获取元数据信息. 不能加载地图等数据.
		 */
		LIMITED_ACCESS,
		/**
		 * 完整的访问. 可以获取元数据信息以及加载地图等数据.
		 */
		FULL_ACCESS
	}

	/**
	 * 图片规格
	 */
	public enum ImageType {
		/**
		 * Codes 0 to 3 rise with image size and are exposed through value.
		 */
		Tiny(0),
		Small(1),
		Large(2),
		ExtraLarge(3);

		/**
		 * Compares the name, ignoring case, with toString of each PreviewRow.ImageType constant,
		 * not this enum, and returns the first match. For example, "small" matches a constant
		 * whose toString is "Small". Any name with no match throws IllegalArgumentException.
		 */
		public static PreviewRow.ImageType find(String name) {
			for (PreviewRow.ImageType type : PreviewRow.ImageType.values()) {
				if (type.toString().equalsIgnoreCase(name)) {
					return type;
				}
			}
			throw new IllegalArgumentException("Unknown image size name.");
		}

		/**
		 * Constructor
		 */
		private ImageType(int value) {
			this.value = value;
		}

		/**
		 * Underlying value.
		 */
		public final int value;
	}
	/**母图的有效范围*/
	private Envelope extent;
	/**保护选项*/
	private ProtectionOptions protectionOptions;
	/**
	 * Sent to every authorize call. When it is null and the file is bound to a device, access is
	 * denied without opening the catalog.
	 */
	private String deviceId;
	/**内容包文件*/
	private final File file;
	/** 访问口令*/
	private String password;
	/** 元数据*/
	private Metadata metadata;
	/**拒绝访问的原因*/
	private Reason reason;
	/**文件状态*/
	private OpenState openState;
	/**是否因口令拒绝对内容包的访问*/
	private boolean isDenyAccessByPassword;
	/**是否因设备标识拒绝对内容包的访问*/
	private boolean isDenyAccessByDeviceId;
	/**是否因过期日期拒绝对内容包的访问*/
	private boolean isDenyAccessByExpireDate;
	/**是否因开始日期拒绝对内容包的访问*/
	private boolean isDenyAccessByStartDate;

	/**
	 * 构造函数.指定未加密的包文件
	 * @param file
	 * @throws IOException I/O异常
	 */
	public CMFile(File file, String deviceId) throws IOException
	{
		// A null password means a password-protected file opens in LIMITED_ACCESS, with
		// INVALID_PASSWORD as its reason unless a date or device check fails first.
		this(file, deviceId, null);
	}

	/**
	 * 构造函数, 指定加密的包文件
	 * @param file
	 * @param password
	 * @throws IOException I/O异常
	 */
	public CMFile(File file, String deviceId, String password) throws IOException
	{
		this.file = file;
		this.deviceId = deviceId;
		this.password = password;

		// Must run first because it sets protectionOptions, which the date and device checks read.
		// loadMetaData is then tried whatever the open state is.
		checkAccess(password);

		loadMetaData();
	}
	/**
	 * 判断给定的内容包文件是否是有效的
	 * @param cmfi 内容包文件,要判断的对象
	 * @return true 者表示该文件是有效的; 否者,表示无效。
	 */
	public static boolean isValidCmf(File cmfi) {
		// Any exception while opening the catalog counts as invalid. A catalog that did open is
		// disposed before returning.
		boolean open = false;

		MapCatalog uc = null;

		try {
			uc = new MapCatalog(cmfi.getPath());

			open = true;
		} catch (Exception e) {
			open = false;
		} finally {
			if (uc != null) {
				uc.dispose();
			}
		}

		return open;
	}

	/**
	 * 加载元数据信息. 只是在已授权的情况下才可以加载.
	 */
	private void loadMetaData() throws IOException {
		MapCatalog catalog = null;
		try {
			// Only an IllegalStateException is swallowed, leaving metadata null; any other
			// exception reaches the caller. The metadata getters below then return "" and
			// getMapName returns null.
			catalog = new MapCatalog(this.file.getPath());

			catalog.authorize(this.password, this.deviceId);
			PropertySet propertySet = catalog.getMetaInfo();

			if (propertySet != null) {
				this.metadata = new Metadata(propertySet);
			}
		} catch (IllegalStateException e) {
			// 未授权时不加载元数据
		} finally {
			if (catalog != null) {
				catalog.dispose();
			}
		}
	}

	/**
	 * 检查其访问限制
	 * @param password 未经保护的内容包文件,这参数为null; 如果是加密的,应该包含这个内容包文件的口令!
	 */
	private void checkAccess(String password) {

		MapCatalog catalog = null;
		try {
			// There is no catch here, so a failure to open the catalog or read the options
			// propagates to the caller once the finally block has disposed the catalog.
			catalog = new MapCatalog(file.getPath());
			// 获取保护选项, 保护标志、开始日期、过期日期.
			protectionOptions = new ProtectionOptions(catalog.getProtectionFlags(), (GregorianCalendar) catalog.getFromDate(),
					(GregorianCalendar) catalog.getToDate());

			// check the start date
			checkStartDate();

			// check the expiration date
			checkExpiredDate();

			// check the deviceId
			checkDeviceId();

			// 验证口令
			checkPassword(password);

		} finally {
			if (catalog != null) {
				catalog.dispose();
			}
		}

		// The reason follows a fixed priority: start date, then expiry date, then device id, then
		// password. For example, an expired package opened with a wrong password reports
		// EXPIRED_DATE. The deny flags still record every failed check.
		if (isDenyAccessByStartDate || isDenyAccessByExpireDate || isDenyAccessByDeviceId || isDenyAccessByPassword) {
			reason = isDenyAccessByStartDate ? Reason.START_DATE : isDenyAccessByExpireDate ? Reason.EXPIRED_DATE
					: isDenyAccessByDeviceId ? Reason.INVALID_DEVICE_ID : Reason.INVALID_PASSWORD;
			openState = OpenState.LIMITED_ACCESS;
		} else {
			reason = null;
			openState = OpenState.FULL_ACCESS;
		}
	}

	/**
	 * 锁定内容包文件
	 * @return 如果锁定操作成功,返回true;否者，返回false
	 */
	public boolean lock() {
		// Checks again with no password. It returns true when any protection leaves the package
		// limited, so for a package with no protection that passes every check it returns false.
		checkAccess(null);

		return openState == OpenState.LIMITED_ACCESS;
	}

	/**
	 * 解锁内容包文件
	 * @param password
	 * @return 如果解锁操作成功,返回true;否者，返回false
	 */
	public boolean unlock(String password) {
		// The password is checked here, but the password field set by the constructor is the one
		// that loadMetaData, getMap and the other readers authorize with.
		checkAccess(password);

		return openState != OpenState.LIMITED_ACCESS;
	}

	/**
	 * 校验开始日期
	 */
	private void checkStartDate() {
		// 最初,不拒绝访问.
		this.isDenyAccessByStartDate = false;

		// 在使用开始日期的情况下.
		if (this.getProtectionOptions().isProtectedByStartDate()) {
			// Any exception in this block, including a failure to open the file, denies access.
			MapCatalog uc = null;
			try {
				uc = new MapCatalog(this.file.getPath());

				Calendar today = Calendar.getInstance();

				long currentTimeInMillis = today.getTimeInMillis();

				long startDateInMillis = this.getProtectionOptions().getStartDate();

				// The check is strict, so access is allowed from the exact start instant. For
				// example, with start 1000 ms and now 999 ms access is denied, while at now 1000
				// ms it is allowed.
				if (currentTimeInMillis < startDateInMillis) {
					this.isDenyAccessByStartDate = true;
				}

			} catch (Exception e) {
				// 要访问的内容包文件,出现异常.
				this.isDenyAccessByStartDate = true;
			} finally {
				if (uc != null) {
					uc.dispose();
				}
			}
		}
	}

	/**
	 * 校验过期日期
	 */
	private void checkExpiredDate() {
		this.isDenyAccessByExpireDate = false;

		// 在使用过期日期的情况下.
		if (this.getProtectionOptions().isProtectedByExpireDate()) {
			MapCatalog uc = null;
			try {
				uc = new MapCatalog(this.file.getPath());

				Calendar today = Calendar.getInstance();

				long currentTimeInMillis = today.getTimeInMillis();

				long expiredDateInMillis = this.getProtectionOptions().getExpireDate();

				// The check is strict, so the expiry instant itself still allows access. For
				// example, with expiry 5000 ms, now 5000 is allowed and now 5001 is denied.
				if (currentTimeInMillis > expiredDateInMillis) {
					this.isDenyAccessByExpireDate = true;
				}

			} catch (Exception e) {
				this.isDenyAccessByExpireDate = true;
			} finally {
				if (uc != null) {
					uc.dispose();
				}
			}
		}
	}

	/**
	 * 校验标识
	 * @return 如果访问可以继续,则返回deviceId,否者,返回null.
	 */
	private byte[] checkDeviceId() {
		byte[] newDeviceId = null;

		// Reset before each run so that a later lock or unlock does not keep a stale denial.
		isDenyAccessByDeviceId = false;

		// 在使用deviceId的情况下.
		if (getProtectionOptions().isProtectedByDeviceId()) {
			MapCatalog catalog = null;

			try {
				if (deviceId == null) {
					isDenyAccessByDeviceId = true;

					return null;
				}

				catalog = new MapCatalog(file.getPath());

				// 重新授权
				int authorized = catalog.authorize(password, deviceId);

				// Only DeviceIdNotAllowed (4) denies here. Any other code, such as
				// InvalidPassword, passes the device check and is left to the later password
				// check.
				if (authorized == AuthorizationResult.DeviceIdNotAllowed.value) {
					// 设备标识不被允许时,拒绝访问.
					isDenyAccessByDeviceId = true;

					return null;
				} else {
					newDeviceId = deviceId.getBytes();
				}
			} catch (Exception e) {
				e.printStackTrace();

				// 出错后,拒绝访问.
				isDenyAccessByDeviceId = true;
			} finally {
				if (catalog != null) {
					catalog.dispose();
				}
			}
		}

		return newDeviceId;
	}

	/**
	 * 检验保护内容包文件的口令;若不正确,则拒绝打开该文件。
	 * @param password 要校验的口令
	 * @return 如果访问可以继续,则指定返回该密码。 否者，为null
	 */
	private String checkPassword(String password) {
		String newPassword = null;

		isDenyAccessByPassword = false;

		// The catalog is opened outside the try, so a failure to open it propagates without
		// disposal being needed.
		MapCatalog catalog = new MapCatalog(file.getPath());
		try {

			// 仅当在密码保护情况下
			if (isProtectedByPassword()) {
				// Short-circuit: a null password denies without calling authorize. Only
				// InvalidPassword (2) denies, so other codes such as PasswordRequired let access
				// go on.
				if (password == null || catalog.authorize(password, deviceId) == AuthorizationResult.InvalidPassword.value) {
					isDenyAccessByPassword = true;

					// When the package is not password protected, this returns null even if a
					// password was given.
					return null;
				} else {
					newPassword = password;
				}
			}
		} finally {
			catalog.dispose();
		}

		return newPassword;
	}

	/**
	 * 获取内容包的文件
	 * @return 包文件的对象，描述该内容包文件
	 */
	public File getFile() {
		return this.file;
	}

	/**
	 * 获取内容包内地图的名称
	 * @return 返回内容包中地图的名称
	 */
	public String getMapName() {
		return getMetadata() == null ? null : getMetadata().getName();
	}

	/**
	 * 获取元数据信息的引用
	 * @return 获取包含元数据的对象
	 */
	public Metadata getMetadata() {
		return this.metadata;
	}

	/**
	 * 获取保护选项
	 * @return
	 */
	public ProtectionOptions getProtectionOptions() {
		return this.protectionOptions;
	}

	/**
	 * 是否受口令保护
	 * @return
	 */
	public boolean isProtectedByPassword() {
		ProtectionOptions options = getProtectionOptions();
		// Returns false while protectionOptions is null, which is only the case if checkAccess
		// failed before assigning it.
		return options != null && options.isProtectedByPassword();
	}

	/**
	 * 获取开始日期
	 * @return 返回复合内容包文件开始日期的长整型数值
	 */
	public Long getStartDate() {
		ProtectionOptions options = getProtectionOptions();
		// Returns null rather than throwing when protectionOptions is missing. Otherwise the long
		// is boxed.
		return options != null ? options.getStartDate() : null;
	}

	/**
	 * 获取过期日期
	 * @return 返回复合内容包文件过期日期的长整型数值
	 */
	public Long getExpireDate() {
		ProtectionOptions options = getProtectionOptions();
		return options != null ? options.getExpireDate() : null;
	}

	/**
	 * 是否当前时间还没有进入内容包的开始时间
	 * @return
	 */
	public boolean isDenyAccessByStartDate() {
		return this.isDenyAccessByStartDate;
	}

	/**
	 * 是否当前时间已超果内容包的过期
	 * @return
	 */
	public boolean isDenyAccessByExpireDate() {
		return this.isDenyAccessByExpireDate;
	}

	/**
	 * 判断当前所使用设备是否与包内绑定设备标识相匹配
	 * @return
	 */
	public boolean isDenyAccessByDeviceId() {
		return this.isDenyAccessByDeviceId;
	}

	/**
	 * 判断密码是否正确
	 * @return
	 *
	 */
	public boolean isDenyAccessByPassword() {
		return this.isDenyAccessByPassword;
	}

	/**
	 * 获取当前内容包的状态
	 * @return
	 */
	public OpenState getOpenState() {
		return this.openState;
	}

	/**
	 * Set by checkAccess to the highest-priority failed check, and null when the package has full
	 * access.
	 */
	public Reason getReason() {
		return this.reason;
	}

	/**
	 * 获取该内容包内的地图对象
	 * @return 返回内容包内的地图对象
	 * @throws IOException I/O异常
	 */
	public Map getMap() throws IOException {
		// Throws an AccessException carrying the stored reason when the package is limited, so a
		// map is only loaded with full access.
		assertLimitedAccess();

		Workspace workspace = null;
		MapCatalog catalog = null;
		try {
			catalog = new MapCatalog(this.file.getPath());
			catalog.authorize(this.password, this.deviceId);
			workspace = catalog.getWorkspace();
			// The workspace is made global while catalog.getMap runs and cleared in the finally
			// block, so it stays global only for the duration of this call.
			Workspace.setGlobal(workspace);
			Map map = catalog.getMap();
			// Cached so that getFullExtent returns null until a map has been loaded successfully.
			this.extent = map.getFullExtent();
			return map;
		} finally {
			// The global workspace is reset and the workspace and catalog are disposed only once a
			// workspace was obtained.
			if (workspace != null) {
				Workspace.setGlobal(null);
				workspace.dispose();
				catalog.dispose();
			}
		}
	}

	/***
	 * 获取该内容包的预览图
	 * @return 返回预览图
	 * @throws IOException I/O异常
	 */
	public Bitmap getPreview(int shrink, int height) throws IOException {
		// Only device and password denial throw, with the device checked first. A package denied
		// only by start or expiry date still returns its preview.
		if (openState == OpenState.LIMITED_ACCESS) {
			if (isDenyAccessByDeviceId)
				throw new AccessException(Reason.INVALID_DEVICE_ID);
			if (isDenyAccessByPassword)
				throw new AccessException(Reason.INVALID_PASSWORD);
		}

		Bitmap previewImage = null;
		MapCatalog catalog = null;
		try {
			catalog = new MapCatalog(this.file.getPath());
			catalog.authorize(this.password, this.deviceId);
			// The Small size is always requested. BitmapFactory.decodeStream returns null when the
			// stream cannot be decoded.
			InputStream is = catalog.getPreview(ImageType.Small);
			previewImage = BitmapFactory.decodeStream(is);
		} finally {
			if (catalog != null) {
				catalog.dispose();
			}
		}
		return previewImage;
	}

	/**
	 * 获取母图的有效范围,该操作应在内容包先打包文件打开的情况下才有效
	 * @return 返回母图的有效范围,如果内容包未打开,则返回null
	 */
	public Envelope getFullExtent() {
		return this.extent;
	}

	/**
	 * 获取该内容包的LOGO图标
	 * @return 返回该内容包的LOGO图标
	 * @throws IOException I/O异常
	 */
	public Bitmap getLogo() throws IOException {
		// There is no open-state check, so the logo is read with whatever authorization the stored
		// password and deviceId give.
		Bitmap logoImage = null;
		MapCatalog catalog = null;
		try {
			catalog = new MapCatalog(this.file.getPath());
			catalog.authorize(this.password, this.deviceId);
			InputStream is = catalog.getLogo();
			logoImage = BitmapFactory.decodeStream(is);
		} finally {
			if (catalog != null) {
				catalog.dispose();
			}
		}

		return logoImage;
	}

	/**
	 * 执行搜索
	 * @param parameter
	 * @return
	 * @throws IOException
	 */
	public SearchWorkspace search(Searchable parameter) throws IOException {
		// There is no open-state check. The search workspace is obtained before the catalog is
		// disposed in the finally block.
		SearchWorkspace workspace = null;
		MapCatalog catalog = null;

		try {
			catalog = new MapCatalog(this.file.getPath());
			catalog.authorize(this.password, this.deviceId);

			workspace = catalog.getSearchWorkspace(parameter);
		} finally {
			if (catalog != null) {
				catalog.dispose();
			}
		}

		return workspace;
	}

	/**
	 * 执行搜索
	 * @param parameter
	 * @param spatialReference
	 * @return
	 * @throws IOException
	 */
	public SearchWorkspace search(Searchable parameter, SpatialReference spatialReference) throws IOException {
		// Same flow as the single-argument search, passing the spatial reference through to the
		// catalog.
		SearchWorkspace workspace = null;
		MapCatalog catalog = null;

		try {
			catalog = new MapCatalog(this.file.getPath());
			catalog.authorize(this.password, this.deviceId);

			workspace = catalog.getSearchWorkspace(parameter, spatialReference);
		} finally {
			if (catalog != null) {
				catalog.dispose();
			}
		}

		return workspace;
	}

	/**
	 * 确认该内容包是被绑定设备,并且是有效的,不是异常的
	 * @throws AccessException
	 */
	public void assertLimitedAccess() throws AccessException {
		// Throws when access is limited, despite the name, and returns normally when access is
		// full.
		if (this.openState == OpenState.LIMITED_ACCESS) {
			throw new AccessException(this.reason);
		}
	}

	public String getCreationDate() {
		// Returns "" when metadata could not be loaded, and the other metadata getters below do
		// the same.
		return getMetadata() == null ? "" : getMetadata().getCreationDate();
	}

	public String getDescription() {
		return getMetadata() == null ? "" : getMetadata().getDescription();
	}

	public String getPublisher() {
		return getMetadata() == null ? "" : getMetadata().getPublisher();
	}

	public String getAuthor() {
		return getMetadata() == null ? "" : getMetadata().getAuthor();
	}

	public String getAdditionalInfo() {
		return getMetadata() == null ? "" : getMetadata().getAdditionalInfo();
	}

	public String getCompany() {
		return getMetadata() == null ? "" : getMetadata().getCompany();
	}

	public String getUrl() {
		return getMetadata() == null ? "" : getMetadata().getUrl();
	}

	public String getEmail() {
		return getMetadata() == null ? "" : getMetadata().getEmail();
	}

	/**
	 * 内容包授权结果.
	 */
	enum AuthorizationResult {
		/**
		 * Ok result.
		 */
		Ok(0),
		/**
		 * Password is required.
		 */
		PasswordRequired(1),
		/**
		 * Password is invalid.
		 */
		InvalidPassword(2),
		/**
		 * Device Id is required.
		 */
		DeviceIdRequired(3),
		/**
		 * Device Id is not allowed.
		 */
		DeviceIdNotAllowed(4),
		/**
		 * Expire date is already passed.
		 */
		NotAllowedByExpireDate(5),
		/**
		 * Start date still in the future.
		 */
		NotAllowedByStartDate(6);

		/**
		 * The int codes returned by MapCatalog.authorize are compared with value. Only
		 * InvalidPassword and DeviceIdNotAllowed are read in this class.
		 */
		public final int value;

		AuthorizationResult(int value) {
			this.value = value;
		}
	}
}
