/*
 * Declares the Java half of a JNI bridge: every member is a static native method whose body lives
 * in the library loaded by the static initializer. Most methods take a long first parameter named
 * handle, and many Create and Get methods return a long, so a value returned by one call is passed
 * into later calls. Object and Object[] parameters and results carry Java values whose required
 * runtime type the compiler cannot check; only the native side decides what it accepts. Calling
 * any method here first triggers class initialization, which loads the library and then binds the
 * declarations through RegisterNatives. If either step throws an Exception, it is printed and
 * initialization still completes.
 */
package com.zenvozo.carrymap.sdk;

/**
 * No fields or instance members are declared, so the Java side keeps no state of its own. Anything
 * a call reads or changes lives in the loaded library, and the long values passed between calls
 * are the only link Java holds to it.
 */
public class Native {
	static {
		try {
			// System.loadLibrary turns the bare name into a platform file name through
			// System.mapLibraryName, for example libcarrymap.interop.so on Linux, and searches the
			// library path. It must run before the next line because RegisterNatives is itself a
			// native method and can only be resolved once the library is in the process.
			System.loadLibrary("carrymap.interop");
			// Binds this class's native declarations to functions through the names and signatures
			// handed over as two arrays. A declaration whose name, parameter types or return type
			// is changed here stops matching what is registered for it, so any such edit needs the
			// same change in those arrays and in the library.
			RegisterNatives(Native.class, NativeMethodsNames.methodNames, NativeMethodsSignatures.methodSignatures);
		} catch (Exception e) {
			// Only Exception subclasses reach this handler. Printing the stack trace and carrying
			// on lets class initialization finish, so the failure only shows up later, when a
			// method that was never bound is called.
			e.printStackTrace();
		}
	}

	/**
	 * The listener is typed Object, so the compiler accepts any reference; which interface it must
	 * implement is decided natively. The long result has the same type as the listenerId that
	 * AGSImageServiceRemoveListener takes, so keep it to detach this listener later.
	 */
	public static native long AGSImageServiceAddListener(long handle, Object listener);

	/**
	 * Reports its outcome only as a boolean, so a caller that ignores the result gets no other
	 * signal from this declaration.
	 */
	public static native boolean AGSImageServiceConnect(long handle, String url);

	/**
	 * Takes no arguments; the long it returns is the value every other AGSImageService method
	 * expects as its handle.
	 */
	public static native long AGSImageServiceCreate();

	public static native String AGSImageServiceGetImageFormat(long handle);

	public static native void AGSImageServiceRemoveListener(long handle, long listenerId);

	public static native void AGSImageServiceSetImageFormat(long handle, String format);

	/**
	 * expires is an Object rather than a long or a date type, so which date representation is
	 * accepted is fixed only by native code. A value of the wrong type compiles without warning;
	 * AGSTileServiceSetToken has the same shape.
	 */
	public static native void AGSImageServiceSetToken(long handle, String token, Object expires);

	/**
	 * Same listener contract as the image-service version. The id must go back to
	 * AGSTileServiceRemoveListener, and because ids from either AddListener are plain longs, the
	 * compiler cannot catch one passed to the wrong remover.
	 */
	public static native long AGSTileServiceAddListener(long handle, Object listener);

	public static native boolean AGSTileServiceConnect(long handle, String url);

	public static native long AGSTileServiceCreate();

	public static native void AGSTileServiceRemoveListener(long handle, long listenerId);

	public static native void AGSTileServiceSetToken(long handle, String token, Object expires);

	/**
	 * name is a long obtained from another call, not text. The result is again a long that can be
	 * passed where a dataset value is taken.
	 */
	public static native long AOWorkspaceFactoryCreateDataset(long name);

	/**
	 * The extent follows pixelFormat as xMin, yMin, xMax, yMax, all doubles, so passing them in a
	 * different order compiles silently and produces a different rectangle.
	 */
	public static native long AOWorkspaceFactoryCreateRasterDataset(long name, int pixelFormat, double xMin,
			double yMin, double xMax, double yMax);

	public static native long AOWorkspaceFactoryCreateSpatialReference(long spatialReference);

	/**
	 * Reports success as a boolean. Neither this method nor AOWorkspaceFactoryShutdown takes an
	 * object handle, so the caller cannot aim them at a particular instance; they act on state
	 * held by the library as a whole.
	 */
	public static native boolean AOWorkspaceFactoryInitArcObjects(String path);

	public static native long AOWorkspaceFactoryOpen(long name);

	public static native long AOWorkspaceFactoryOpenSDCWorkspace(String path);

	public static native void AOWorkspaceFactoryShutdown();

	public static native long AngleFormatCreate();

	public static native boolean AngleFormatGetAngleInDegrees(long handle);

	public static native boolean AngleFormatGetDisplayDegrees(long handle);

	/**
	 * These angle-format getters and setters use primitive boolean, so the pair cannot express an
	 * unset value; every read yields true or false.
	 */
	public static native void AngleFormatSetAngleInDegrees(long handle, boolean value);

	public static native void AngleFormatSetDisplayDegrees(long handle, boolean value);

	public static native long ArrowMarkerSymbolCreate();

	/**
	 * Begin returns nothing and ArrowRendererEnd returns a long, so whatever a Begin and End
	 * sequence produces is only available from End.
	 */
	public static native void ArrowRendererBegin(long handle);

	/**
	 * Renderer constructors in this class take a long surface and return a long.
	 * SurfaceAddRenderer accepts such a renderer long, which is how a created renderer and a
	 * surface can be joined.
	 */
	public static native long ArrowRendererCreate(long surface);

	public static native long ArrowRendererEnd(long handle);

	/**
	 * Colors are ints and sizes are doubles. A color literal such as 0xFF000000 is the int
	 * -16777216 in Java, and its 32 bits reach native code unchanged, so a negative value is
	 * normal here.
	 */
	public static native void ArrowRendererSetStyle(long handle, int color, double width, int headColor,
			double headSize);

	/**
	 * Differs from AttachmentsAddNative only in stream: an Object here, a long there. Use this
	 * form when the data is a Java-side object and the other when the stream is a long obtained
	 * from another call. size is a long, so lengths above 2,147,483,647 bytes fit.
	 */
	public static native long AttachmentsAdd(long handle, long oid, String name, String contentType, long size,
			Object stream, Object[] properties);

	public static native long AttachmentsAddNative(long handle, long oid, String name, String contentType, long size,
			long stream, Object[] properties);

	/**
	 * Three booleans in a row (overwrite, copyData, copyProperties) follow two long ids.
	 * Transposing either group compiles without error, so call sites are worth checking against
	 * this parameter order.
	 */
	public static native boolean AttachmentsCopy(long handle, long sourceOid, String whereClause, long target,
			long targetOid, boolean overwrite, boolean copyData, boolean copyProperties);

	public static native long AttachmentsCreate(long table, long attachmentTable);

	/**
	 * fields is an Object[] here, while WorkspaceCreateTable and TableCreateCallback take fields
	 * as long[]. Field values from FieldCreate are longs, so they cannot be passed here unchanged
	 * without matching what this array expects.
	 */
	public static native boolean AttachmentsCreateAttachmentTable(long table, Object[] fields);

	/**
	 * attachmentId and the oid taken by AttachmentsGetAttachments are both long, so passing one in
	 * place of the other compiles. loadData chooses per call whether data comes with the result.
	 */
	public static native long AttachmentsGetAttachment(long handle, long attachmentId, boolean loadData);

	public static native long AttachmentsGetAttachmentTable(long handle);

	public static native long AttachmentsGetAttachments(long handle, long oid, boolean loadData);

	public static native long AttachmentsGetAttachmentsByFilter(long handle, long filter, boolean loadData);

	/**
	 * oid comes before attachmentId, and both are long, so swapping them compiles without error.
	 */
	public static native void AttachmentsRemove(long handle, long oid, long attachmentId);

	public static native long BarChartSymbolCreate();

	public static native long BarChartSymbolGetAxisSymbol(long handle);

	public static native double BarChartSymbolGetSpacing(long handle);

	public static native boolean BarChartSymbolGetVertical(long handle);

	public static native double BarChartSymbolGetWidth(long handle);

	public static native boolean BarChartSymbolGetWidthScalable(long handle);

	public static native void BarChartSymbolSetAxisSymbol(long handle, long symbol);

	public static native void BarChartSymbolSetSpacing(long handle, double value);

	public static native void BarChartSymbolSetVertical(long handle, boolean value);

	public static native void BarChartSymbolSetWidth(long handle, double value);

	public static native void BarChartSymbolSetWidthScalable(long handle, boolean value);

	public static native void BitmapBlend(long handle, long other, float alpha);

	public static native long BitmapConvertTo(long handle, int format);

	/**
	 * x and y are signed 32-bit offsets into target, so negative positions can be expressed; what
	 * they do is left to native code.
	 */
	public static native void BitmapCopyTo(long handle, long target, int x, int y);

	/**
	 * format is a plain int. BitmapGetFormat returns the same type and BitmapConvertTo accepts it,
	 * so a value read from one bitmap can be handed to those calls.
	 */
	public static native long BitmapCreate(int width, int height, int format);

	/**
	 * bits is a long, so the pixel memory is identified by a value the JVM does not track. Nothing
	 * in this signature ties that memory's lifetime to the returned bitmap.
	 */
	public static native long BitmapCreateIndirect(long bits, int width, int height, int format);

	public static native void BitmapFill(long handle, int color);

	public static native void BitmapFlipY(long handle);

	/**
	 * Takes the whole image as a Java byte[] and returns a long that the other Bitmap methods
	 * accept as handle.
	 */
	public static native long BitmapFromBytes(byte[] data);

	/**
	 * Returns a long instead of a Java array, so the bits are reached through that value by other
	 * calls that take a long, such as BitmapCreateIndirect, rather than read directly in Java.
	 */
	public static native long BitmapGetBits(long handle);

	public static native int BitmapGetFormat(long handle);

	public static native int BitmapGetHeight(long handle);

	public static native boolean BitmapGetPremultiplied(long handle);

	public static native long BitmapGetVisibleAreaBitmap(long handle);

	public static native int BitmapGetWidth(long handle);

	/**
	 * One of four save paths that share format and quality: this one writes to a stream typed
	 * Object, BitmapSaveToBytes returns a new byte[], BitmapSaveToFile takes a path, and
	 * BitmapSaveToNative takes the stream as a long. In all four, quality is the last parameter.
	 */
	public static native void BitmapSaveTo(long handle, int format, Object stream, int quality);

	public static native byte[] BitmapSaveToBytes(long handle, int format, int quality);

	public static native void BitmapSaveToFile(long handle, int format, String fileName, int quality);

	public static native void BitmapSaveToNative(long handle, int format, long stream, int quality);

	public static native void BitmapSetPremultiplied(long handle, boolean value);

	/**
	 * columns and rows are separate ints. The result is a long[] of handles whose length is
	 * decided natively, so callers should read it from the array rather than assume a count.
	 */
	public static native long[] BitmapSplit(long handle, int columns, int rows);

	public static native long BitmapToRgb(long handle, int background);

	/**
	 * scaleX and scaleY are independent, so unequal values stretch one axis; angle is a further
	 * double. All three are doubles in a row, so their order is not checked by the compiler.
	 */
	public static native long BitmapTransform(long handle, double scaleX, double scaleY, double angle);

	public static native void BlockWriterAddRow(long handle, Object[] values);

	/**
	 * The password is a byte[] here, while CmfMergerCreate and MapConvert take a String. The
	 * encoding used to turn a text password into these bytes is not fixed by this declaration and
	 * must match what the library expects.
	 */
	public static native long CMFWorkspaceOpen(String path, byte[] password, boolean readOnly);

	/**
	 * CacheGetMaxSize, CacheGetSize, CacheSetMaxSize and CacheSetStorageFileName take no handle,
	 * so the caller cannot aim them at a particular instance. Sizes are long, which allows values
	 * above the int limit of 2,147,483,647.
	 */
	public static native long CacheGetMaxSize();

	public static native long CacheGetSize();

	public static native void CacheSetMaxSize(long size);

	public static native void CacheSetStorageFileName(String fileName);

	/**
	 * Takes no handle, unlike the per-instance CachedTileService calls, so it cannot be limited to
	 * one service; CachedTileServiceShrinkToFit has the same shape.
	 */
	public static native void CachedTileServiceClearAllCaches();

	/**
	 * Wraps a tile service given as a long and returns a long that can be passed wherever a tile
	 * service long is taken. blockSize and maxBlocks are ints, and CachedTileServiceGetBlockSize
	 * reads back an int for a given handle.
	 */
	public static native long CachedTileServiceCreate(long tileService, int blockSize, int maxBlocks,
			boolean persistent);

	public static native int CachedTileServiceGetBlockSize(long handle);

	public static native void CachedTileServiceShrinkToFit();

	public static native boolean CalloutGetDrawAllParts(long handle);

	public static native void CalloutSetDrawAllParts(long handle, boolean value);

	public static native long CartoMapServiceLayerCreate();

	public static native long CartoMapServiceLayerGetMapService(long handle);

	public static native void CartoMapServiceLayerSetMapService(long handle, long mapService);

	public static native long CartographicLineSymbolCreate();

	public static native double CartographicLineSymbolGetInterval(long handle);

	public static native double CartographicLineSymbolGetOffset(long handle);

	public static native double[] CartographicLineSymbolGetTemplate(long handle);

	public static native void CartographicLineSymbolSetInterval(long handle, double value);

	public static native void CartographicLineSymbolSetOffset(long handle, double value);

	/**
	 * The template goes in as a whole double[]; there is no per-element setter, so changing one
	 * value means passing the full array again.
	 */
	public static native void CartographicLineSymbolSetTemplate(long handle, double[] template);

	public static native long CentroidFillSymbolCreate();

	public static native boolean CentroidFillSymbolGetDrawOnEveryPart(long handle);

	public static native boolean CentroidFillSymbolGetForceDrawInsidePolygon(long handle);

	public static native long CentroidFillSymbolGetMarkerSymbol(long handle);

	public static native void CentroidFillSymbolSetDrawOnEveryPart(long handle, boolean value);

	public static native void CentroidFillSymbolSetForceDrawInsidePolygon(long handle, boolean value);

	public static native void CentroidFillSymbolSetMarkerSymbol(long handle, long symbol);

	/**
	 * httpClient is a long of the kind HttpClientCreate returns, so one client value can be shared
	 * by several services created this way.
	 */
	public static native long CesiumTerrainServiceCreate(long httpClient, String url);

	public static native String CesiumTerrainServiceGetLayerJson(long handle);

	public static native long CharacterMarkerVectorSymbolCreate();

	public static native int CharacterMarkerVectorSymbolGetBgColor(long handle);

	public static native int CharacterMarkerVectorSymbolGetHaloColor(long handle);

	public static native double CharacterMarkerVectorSymbolGetHaloSize(long handle);

	public static native boolean CharacterMarkerVectorSymbolGetTransparent(long handle);

	/**
	 * Takes the same arguments as CharacterMarkerVectorSymbolSetGlyph but reports an outcome as a
	 * boolean, while SetGlyph returns nothing. character is an int, not a char, so code points
	 * above 0xFFFF, such as 0x1F600, fit; a Java char holds at most 0xFFFF.
	 */
	public static native boolean CharacterMarkerVectorSymbolInitGlyph(long handle, long fontDef, int character);

	public static native void CharacterMarkerVectorSymbolSetBgColor(long handle, int color);

	public static native void CharacterMarkerVectorSymbolSetGlyph(long handle, long fontDef, int character);

	public static native void CharacterMarkerVectorSymbolSetHaloColor(long handle, int color);

	public static native void CharacterMarkerVectorSymbolSetHaloSize(long handle, double value);

	public static native void CharacterMarkerVectorSymbolSetTransparent(long handle, boolean value);

	/**
	 * Returns a new long rather than changing the symbol given by handle, so the caller ends up
	 * holding both values.
	 */
	public static native long CharacterMarkerVectorSymbolToSvgMarkerSymbol(long handle);

	public static native long ChartRendererCreate();

	public static native boolean ChartRendererGetDrawEdgeToPin(long handle);

	public static native String[] ChartRendererGetExpressions(long handle);

	public static native int ChartRendererGetOverlapRule(long handle);

	public static native void ChartRendererSetDrawEdgeToPin(long handle, boolean value);

	/**
	 * Expressions are exchanged as a whole String[]; ChartRendererGetExpressions returns the same
	 * array type, so a read-modify-write round trip goes through the full array.
	 */
	public static native void ChartRendererSetExpressions(long handle, String[] expressions);

	public static native void ChartRendererSetOverlapRule(long handle, int rule);

	public static native void ChartSymbolAddSymbol(long handle, long symbol);

	/**
	 * The chart symbol's parts are reached by index, with ChartSymbolGetSymbolCount as the bound;
	 * ChartSymbolAddSymbol appends one at a time, and this method removes all of them in one call.
	 */
	public static native void ChartSymbolClearSymbols(long handle);

	public static native boolean ChartSymbolGetDisplay3D(long handle);

	public static native long ChartSymbolGetLineSymbol(long handle);

	public static native double ChartSymbolGetSize(long handle);

	/**
	 * There is no call that fetches every part at once; read ChartSymbolGetSymbolCount first and
	 * iterate using that bound.
	 */
	public static native long ChartSymbolGetSymbol(long handle, int index);

	public static native int ChartSymbolGetSymbolCount(long handle);

	public static native double ChartSymbolGetThickness(long handle);

	public static native void ChartSymbolSetDisplay3D(long handle, boolean value);

	public static native void ChartSymbolSetLineSymbol(long handle, long symbol);

	public static native void ChartSymbolSetSize(long handle, double value);

	public static native void ChartSymbolSetThickness(long handle, double value);

	public static native long ClassBreaksSymbolAssignerCreate();

	public static native double ClassBreaksSymbolAssignerGetBreak(long handle, int index);

	/**
	 * The break count is an int, and the indexed getters and setters that follow take an int index
	 * bounded by it. ClassBreaksSymbolAssignerSetBreakCount is the only declared way to change it.
	 */
	public static native int ClassBreaksSymbolAssignerGetBreakCount(long handle);

	public static native boolean ClassBreaksSymbolAssignerGetBreakValueIncluded(long handle, int index);

	public static native String ClassBreaksSymbolAssignerGetDefaultLabel(long handle);

	public static native long ClassBreaksSymbolAssignerGetDefaultSymbol(long handle);

	public static native String ClassBreaksSymbolAssignerGetDescription(long handle, int index);

	public static native String ClassBreaksSymbolAssignerGetFieldName(long handle);

	public static native String ClassBreaksSymbolAssignerGetLabel(long handle, int index);

	/**
	 * The minimum break has its own getter and setter and no index, so it is kept apart from the
	 * indexed breaks counted by ClassBreaksSymbolAssignerGetBreakCount.
	 */
	public static native double ClassBreaksSymbolAssignerGetMinimumBreak(long handle);

	public static native boolean ClassBreaksSymbolAssignerGetMinimumBreakIncluded(long handle);

	public static native long ClassBreaksSymbolAssignerGetSymbol(long handle, int index);

	/**
	 * The index comes before the value here, while HeatmapRendererSetNormalizationValue puts the
	 * value first. A call such as (h, 1, 3) compiles against either method, because 3 widens to
	 * double here and 1 widens to double there, yet it means index 1 in this method and index 3 in
	 * the other.
	 */
	public static native void ClassBreaksSymbolAssignerSetBreak(long handle, int index, double value);

	public static native void ClassBreaksSymbolAssignerSetBreakCount(long handle, int count);

	/**
	 * Again index before value, matching ClassBreaksSymbolAssignerSetBreak, so the indexed setters
	 * of this assigner share one argument order.
	 */
	public static native void ClassBreaksSymbolAssignerSetBreakValueIncluded(long handle, int index, boolean value);

	public static native void ClassBreaksSymbolAssignerSetDefaultLabel(long handle, String label);

	public static native void ClassBreaksSymbolAssignerSetDefaultSymbol(long handle, long symbol);

	public static native void ClassBreaksSymbolAssignerSetDescription(long handle, int index, String description);

	public static native void ClassBreaksSymbolAssignerSetFieldName(long handle, String fieldName);

	public static native void ClassBreaksSymbolAssignerSetLabel(long handle, int index, String label);

	public static native void ClassBreaksSymbolAssignerSetMinimumBreak(long handle, double value);

	public static native void ClassBreaksSymbolAssignerSetMinimumBreakIncluded(long handle, boolean value);

	public static native void ClassBreaksSymbolAssignerSetSymbol(long handle, int index, long symbol);

	/**
	 * Tests a rectangle given as four doubles against the clipper from ClipperCreate.
	 * ClipperIntersectsEnvelope takes the same arguments in the same order.
	 */
	public static native boolean ClipperContainsEnvelope(long handle, double xMin, double yMin, double xMax,
			double yMax);

	/**
	 * Built from a geometry long, so one geometry can back several clippers, and the clipper is a
	 * separate long from the geometry.
	 */
	public static native long ClipperCreate(long geometry);

	public static native boolean ClipperIntersectsEnvelope(long handle, double xMin, double yMin, double xMax,
			double yMax);

	public static native int ClusterGetFeatureCount(long handle);

	public static native long ClusterGetFeatures(long handle);

	/**
	 * The location comes back as a double[] rather than separate x and y getters; its length and
	 * layout are set natively.
	 */
	public static native double[] ClusterGetLocation(long handle);

	public static native double ClusterGetM(long handle);

	public static native long ClusterRendererCreate();

	/**
	 * Charts are exchanged as an Object[] through ClusterRendererGetCharts and
	 * ClusterRendererSetCharts, so element types are checked only natively.
	 */
	public static native Object[] ClusterRendererGetCharts(long handle);

	public static native double ClusterRendererGetClusterRadius(long handle);

	public static native long ClusterRendererGetClusterSymbol(long handle);

	/**
	 * The setter for this expression is ClusterRendererSetClusterSizeSizeFactorExpression, whose
	 * name does not mirror this getter's; search for that exact name to find the pair.
	 */
	public static native String ClusterRendererGetClusterSymbolSizeFactorExpression(long handle);

	/**
	 * The type is an int here, the same kind of value ClusterizerCreate takes as its first
	 * argument.
	 */
	public static native int ClusterRendererGetClusterizerType(long handle);

	public static native boolean ClusterRendererGetDrawEdges(long handle);

	public static native boolean ClusterRendererGetDrawFeatures(long handle);

	public static native boolean ClusterRendererGetDrawSingleFeatureCharts(long handle);

	public static native boolean ClusterRendererGetDrawSingleFeatureClusters(long handle);

	public static native long ClusterRendererGetEdgeSymbol(long handle);

	public static native String ClusterRendererGetFeatureValueExpression(long handle);

	public static native String ClusterRendererGetGroupByExpression(long handle);

	public static native boolean ClusterRendererGetRoundClusterSize(long handle);

	public static native boolean ClusterRendererGetScaleText(long handle);

	public static native boolean ClusterRendererGetShowTinyText(long handle);

	public static native void ClusterRendererSetCharts(long handle, Object[] charts);

	public static native void ClusterRendererSetClusterRadius(long handle, double value);

	public static native void ClusterRendererSetClusterSizeSizeFactorExpression(long handle, String expression);

	public static native void ClusterRendererSetClusterSymbol(long handle, long symbol);

	public static native void ClusterRendererSetClusterizerType(long handle, int type);

	public static native void ClusterRendererSetDrawEdges(long handle, boolean value);

	public static native void ClusterRendererSetDrawFeatures(long handle, boolean value);

	public static native void ClusterRendererSetDrawSingleFeatureCharts(long handle, boolean value);

	public static native void ClusterRendererSetDrawSingleFeatureClusters(long handle, boolean value);

	public static native void ClusterRendererSetEdgeSymbol(long handle, long symbol);

	public static native void ClusterRendererSetFeatureValueExpression(long handle, String expression);

	public static native void ClusterRendererSetGroupByExpression(long handle, String expression);

	public static native void ClusterRendererSetRoundClusterSize(long handle, boolean value);

	public static native void ClusterRendererSetScaleText(long handle, boolean value);

	public static native void ClusterRendererSetShowTinyText(long handle, boolean value);

	/**
	 * Each point goes in as an oid, x, y and m, all primitives, so nothing about the point is held
	 * in Java. Four values in a row of which three are doubles means the order x, y, m is not
	 * checked by the compiler.
	 */
	public static native void ClusterizerAdd(long handle, long oid, double x, double y, double m);

	/**
	 * trackCancel is a long of the kind TrackCancelCreate returns. TrackCancelCancel on that value
	 * is the cancel entry point declared in this class.
	 */
	public static native void ClusterizerClusterize(long handle, long trackCancel);

	/**
	 * type and radius come before the extent; the extent follows as xMin, yMin, xMax, yMax.
	 */
	public static native long ClusterizerCreate(int type, double radius, double xMin, double yMin, double xMax,
			double yMax);

	/**
	 * Clusters are read by int index, bounded by ClusterizerGetClusterCount, and each one comes
	 * back as a long for the Cluster methods.
	 */
	public static native long ClusterizerGetCluster(long handle, int index);

	public static native int ClusterizerGetClusterCount(long handle);

	/**
	 * weight is a float and the result a boolean, so each source path added can be accepted or
	 * refused individually.
	 */
	public static native boolean CmfMergerAdd(long handle, String path, float weight);

	/**
	 * Reports the outcome of the merge as a boolean.
	 */
	public static native boolean CmfMergerCommit(long handle);

	/**
	 * Takes the password as a String, unlike the byte[] used by CMFWorkspaceOpen and
	 * FileWriterCreateWithPassword. overwrite is a boolean between trackCancel and password.
	 */
	public static native long CmfMergerCreate(String path, long trackCancel, boolean overwrite, String password);

	public static native long CmfMergerGetMapCatalogWriter(long handle);

	/**
	 * The logo is a name plus raw byte[] data, with nothing here stating the image format.
	 */
	public static native void CmfMergerSetLogo(long handle, String name, byte[] data);

	public static native void CmfMergerSetMapDecorator(long handle, long decorator);

	public static native void CmfMergerSetShared(long handle);

	/**
	 * Returns an Object[] whose element types are chosen natively; the declaration gives no fixed
	 * layout for each entry.
	 */
	public static native Object[] CodedValueDomainQuery(long handle);

	public static native int ColorRampGetColor(long handle, double position);

	public static native long CompositeRelationCreate();

	public static native String CompositeRelationGetFromFieldNameInRelTable(long handle);

	public static native long CompositeRelationGetRelationTable(long handle);

	public static native String CompositeRelationGetToFieldNameInRelTable(long handle);

	public static native void CompositeRelationSetFromFieldNameInRelTable(long handle, String fieldName);

	public static native void CompositeRelationSetRelationTable(long handle, long table);

	public static native void CompositeRelationSetToFieldNameInRelTable(long handle, String fieldName);

	/**
	 * Returns a signed 32-bit int, so a checksum with the top bit set reads as negative;
	 * 0x80000000, for example, is -2147483648. Compare results with == rather than by ordering.
	 */
	public static native int ComputeChecksum(byte[] data);

	/**
	 * Takes no arguments. The String it returns has the type that MapCatalogAuthorize and
	 * MapCatalogWriterAddDevice accept as deviceId.
	 */
	public static native String ComputeDeviceId();

	/**
	 * Returns a byte[] whose length is decided natively; the input is a Java String, and JNI hands
	 * its characters across the boundary.
	 */
	public static native byte[] ComputeHash(String value);

	public static native long CurrencyFormatCreate();

	/**
	 * callback, table and filter are all long, so their order is not checked by the compiler;
	 * recycling is the only non-long argument.
	 */
	public static native long CursorCreateCallback(long callback, long table, long filter, boolean recycling);

	/**
	 * The int returned is the kind of index that CursorGetValueByIndex takes, so looking the index
	 * up once and reusing it avoids a name lookup on every row.
	 */
	public static native int CursorGetFieldIndex(long handle, String fieldName);

	/**
	 * The whole row comes back as an Object[], with element types chosen natively.
	 */
	public static native Object[] CursorGetRow(long handle);

	/**
	 * The value comes back as Object, so numbers arrive boxed. Unboxing a null result into a
	 * primitive throws NullPointerException in Java.
	 */
	public static native Object CursorGetValue(long handle, String fieldName);

	public static native Object CursorGetValueByIndex(long handle, int index);

	/**
	 * Returns a boolean for each step; CursorReset takes only the handle and returns nothing.
	 */
	public static native boolean CursorMoveNext(long handle);

	public static native void CursorReset(long handle);

	/**
	 * callback is typed Object, so which interface it must implement is checked only natively.
	 */
	public static native long CustomFieldRepresentationCreate(String name, String alias, Object callback);

	/**
	 * Connect reports success as a boolean while DataLayerDisconnect returns nothing.
	 */
	public static native boolean DataLayerConnect(long handle);

	public static native void DataLayerDisconnect(long handle);

	public static native long DatasetGetDatasetName(long handle);

	public static native String DatasetGetName(long handle);

	public static native long DatasetGetWorkspace(long handle);

	public static native String DatasetNameGetName(long handle);

	public static native long DatasetNameGetWorkspaceName(long handle);

	public static native void DatasetNameSetName(long handle, String name);

	public static native void DatasetNameSetWorkspaceName(long handle, long workspaceName);

	/**
	 * Reports the rename through its boolean result; DatasetGetName reads the name back.
	 */
	public static native boolean DatasetRename(long handle, String name);

	public static native long DateTimeFormatCreate();

	public static native String DateTimeFormatGetFormat(long handle);

	public static native String DateTimeFormatGetMidnightFormat(long handle);

	/**
	 * The UTC flag is a primitive boolean, so it is always either on or off; there is no unset
	 * state.
	 */
	public static native boolean DateTimeFormatGetUtc(long handle);

	public static native void DateTimeFormatSetFormat(long handle, String format);

	public static native void DateTimeFormatSetMidnightFormat(long handle, String format);

	public static native void DateTimeFormatSetUtc(long handle, boolean value);

	public static native void DecorationAddDecoration(long handle, long symbol);

	public static native void DecorationClear(long handle);

	/**
	 * Decorations are counted with an int and fetched by int index through
	 * DecorationGetDecorationSymbol; DecorationClear removes them all.
	 */
	public static native int DecorationGetDecorationCount(long handle);

	public static native long DecorationGetDecorationSymbol(long handle, int index);

	/**
	 * DisplayPropertiesGetDipScale, GetResolution and their setters take no handle, so one setting
	 * applies to whatever native code reads it. Per-instance resolution is set through
	 * DisplayTransformationSetResolution instead.
	 */
	public static native double DisplayPropertiesGetDipScale();

	public static native double DisplayPropertiesGetResolution();

	public static native void DisplayPropertiesSetDipScale(double value);

	public static native void DisplayPropertiesSetResolution(double value);

	public static native long DisplayTableCreate();

	/**
	 * The getter and setter are spelled DisplayTableGetAttachentsTable and
	 * DisplayTableSetAttachentsTable. A native method binds by its exact name, so renaming either
	 * requires the same change on the native side.
	 */
	public static native long DisplayTableGetAttachentsTable(long handle);

	public static native String DisplayTableGetCaption(long handle, long row);

	public static native String DisplayTableGetCaptionByCursor(long handle, long cursor);

	public static native String DisplayTableGetDefinitionQuery(long handle);

	/**
	 * Selection is exchanged as a long[] of object ids; DisplayTableSetDefinitionSelectionSet
	 * takes the same array type.
	 */
	public static native long[] DisplayTableGetDefinitionSelectionSet(long handle);

	public static native String DisplayTableGetDisplayExpression(long handle);

	public static native String DisplayTableGetDisplayField(long handle);

	public static native long DisplayTableGetField(long handle, int index);

	public static native long DisplayTableGetFieldByName(long handle, String name);

	public static native int DisplayTableGetFieldCount(long handle);

	public static native String DisplayTableGetFilterField(long handle);

	/**
	 * Counts are long here, while DisplayTableGetFieldCount returns int, so row totals above
	 * 2,147,483,647 fit.
	 */
	public static native long DisplayTableGetRowCount(long handle, long filter);

	public static native long DisplayTableGetTable(long handle);

	public static native long DisplayTableGetTableName(long handle);

	public static native void DisplayTableSetAttachentsTable(long handle, long table);

	public static native void DisplayTableSetDefinitionQuery(long handle, String query);

	public static native void DisplayTableSetDefinitionSelectionSet(long handle, long[] oids);

	public static native void DisplayTableSetDisplayExpression(long handle, String expression);

	public static native void DisplayTableSetDisplayField(long handle, String fieldName);

	/**
	 * Fields are set by name but read by int index or by name through DisplayTableGetField and
	 * DisplayTableGetFieldByName.
	 */
	public static native void DisplayTableSetField(long handle, String name, long fieldInfo);

	public static native void DisplayTableSetFilterField(long handle, String fieldName);

	public static native void DisplayTableSetTable(long handle, long table);

	public static native void DisplayTableSetTableName(long handle, long tableName);

	/**
	 * Takes a filter long and returns nothing, so whatever it changes is applied to that filter in
	 * place.
	 */
	public static native void DisplayTableUpdateFilterForCaption(long handle, long filter);

	/**
	 * Same listener contract as the other AddListener methods: keep the long result for
	 * DisplayTransformationRemoveListener.
	 */
	public static native long DisplayTransformationAddListener(long handle, Object listener);

	/**
	 * resolution and units are given at creation and can be changed later with
	 * DisplayTransformationSetResolution and DisplayTransformationSetUnits.
	 */
	public static native long DisplayTransformationCreate(double resolution, int units);

	public static native double DisplayTransformationDeviceToMapMeasure(long handle, double value);

	/**
	 * Points go in and come out as double[]; DisplayTransformationMapToDevicePoints is the same
	 * shape in the other direction.
	 */
	public static native double[] DisplayTransformationDeviceToMapPoints(long handle, double[] points);

	/**
	 * The device rectangle is given as left, top, right, bottom, while map envelopes elsewhere use
	 * xMin, yMin, xMax, yMax. The second argument is top here but yMin there, so values copied
	 * between the two forms need reordering.
	 */
	public static native double[] DisplayTransformationDeviceToMapRect(long handle, double left, double top,
			double right, double bottom);

	public static native double DisplayTransformationGetAzimuth(long handle);

	/**
	 * Returns an int[], matching the int arguments of DisplayTransformationSetDeviceRect.
	 */
	public static native int[] DisplayTransformationGetDeviceRect(long handle);

	public static native double[] DisplayTransformationGetFittedBounds(long handle);

	public static native double DisplayTransformationGetGeodesicScale(long handle);

	public static native double[] DisplayTransformationGetMapPos(long handle);

	public static native double DisplayTransformationGetReferenceScale(long handle);

	public static native double DisplayTransformationGetResolution(long handle);

	public static native double DisplayTransformationGetRotation(long handle);

	public static native double DisplayTransformationGetScale(long handle);

	public static native long DisplayTransformationGetSpatialReference(long handle);

	public static native int DisplayTransformationGetUnits(long handle);

	public static native boolean DisplayTransformationGetVerticalFlip(long handle);

	/**
	 * Map envelope order is xMin, yMin, xMax, yMax; the result is a double[].
	 */
	public static native double[] DisplayTransformationMapToDeviceEnvelope(long handle, double xMin, double yMin,
			double xMax, double yMax);

	public static native double DisplayTransformationMapToDeviceMeasure(long handle, double value);

	public static native double[] DisplayTransformationMapToDevicePoints(long handle, double[] points);

	public static native void DisplayTransformationRemoveListener(long handle, long listenerId);

	/**
	 * Int arguments in left, top, right, bottom order, the same order as
	 * DisplayTransformationDeviceToMapRect.
	 */
	public static native void DisplayTransformationSetDeviceRect(long handle, int left, int top, int right,
			int bottom);

	/**
	 * x, y and scale are set in one call, while DisplayTransformationGetMapPos returns them as a
	 * double[] and DisplayTransformationGetScale reads scale alone.
	 */
	public static native void DisplayTransformationSetMapPos(long handle, double x, double y, double scale);

	/**
	 * Takes the envelope in xMin, yMin, xMax, yMax order, unlike the left, top, right, bottom
	 * order used for device rectangles.
	 */
	public static native void DisplayTransformationSetMapVisibleRect(long handle, double xMin, double yMin,
			double xMax, double yMax);

	public static native void DisplayTransformationSetReferenceScale(long handle, double value);

	public static native void DisplayTransformationSetResolution(long handle, double value);

	public static native void DisplayTransformationSetRotation(long handle, double value);

	public static native void DisplayTransformationSetSpatialReference(long handle, long spatialReference);

	public static native void DisplayTransformationSetUnits(long handle, int units);

	public static native void DisplayTransformationSetVerticalFlip(long handle, boolean value);

	/**
	 * A boolean getter without the Get prefix; it takes only the handle, like the other getters.
	 */
	public static native boolean DisplayTransformationUseReferenceScale(long handle);

	public static native String DomainGetDescription(long handle);

	public static native String DomainGetName(long handle);

	public static native void DomainSetDescription(long handle, String description);

	public static native void DomainSetName(long handle, String name);

	/**
	 * A map is added and removed by its long, so the same long passed to DynamicMapRendererAddMap
	 * must be passed to DynamicMapRendererRemoveMap.
	 */
	public static native void DynamicMapRendererAddMap(long handle, long map);

	public static native long DynamicMapRendererCreate(long surface);

	public static native void DynamicMapRendererInvalidate(long handle);

	public static native void DynamicMapRendererRemoveMap(long handle, long map);

	public static native long DynamicMapServiceCreate(long map);

	public static native long DynamicMapServiceGetMap(long handle);

	/**
	 * Takes tileSize, levelCount and a scales array. DynamicMapVectorTileServiceCreate2 takes
	 * spatialReference, an origin, tileSize, dpi and a resolutions array instead, with no
	 * levelCount.
	 */
	public static native long DynamicMapVectorTileServiceCreate(long map, int tileSize, int levelCount,
			double[] scales);

	public static native long DynamicMapVectorTileServiceCreate2(long map, long spatialReference, double originX,
			double originY, int tileSize, int dpi, double[] resolutions);

	public static native long DynamicPictureMarkerSymbolCreate();

	public static native String DynamicPictureMarkerSymbolGetExpression(long handle);

	public static native void DynamicPictureMarkerSymbolSetExpression(long handle, String expression);

	public static native long DynamicTextLayoutItemCreate();

	public static native String DynamicTextLayoutItemGetTextTemplate(long handle);

	public static native void DynamicTextLayoutItemSetTextTemplate(long handle, String template);

	/**
	 * EngineProfileGet and EngineProfileSet take no handle, so the profile int they exchange is
	 * not tied to any object the caller holds.
	 */
	public static native int EngineProfileGet();

	public static native void EngineProfileSet(int profile);

	public static native long ExpressionFieldRepresentationCreate(String name, String alias, String expression);

	public static native String ExpressionFieldRepresentationGetExpression(long handle);

	public static native void ExpressionFieldRepresentationSetExpression(long handle, String expression);

	/**
	 * A rule goes in as an Object[] and ExpressionSymbolAssignerGetRule returns one as an
	 * Object[]. append is a boolean that chooses between two behaviors on insert.
	 */
	public static native void ExpressionSymbolAssignerAddRule(long handle, Object[] rule, boolean append);

	/**
	 * Returns a long even though it clears, so callers that treat it as void discard that value.
	 */
	public static native long ExpressionSymbolAssignerClear(long handle);

	public static native long ExpressionSymbolAssignerCreate();

	public static native Object[] ExpressionSymbolAssignerGetRule(long handle, int index);

	public static native int ExpressionSymbolAssignerGetRuleCount(long handle);

	public static native long FGDBWorkspaceOpen(String path, boolean readOnly);

	/**
	 * Takes no handle; InitEngine also receives a fontPath, so two calls in this class take a font
	 * location.
	 */
	public static native void FTFontManagerSetFontDirectory(String path);

	/**
	 * callback, name and workspace come first, then fields as long[], the extent,
	 * spatialReference, geometryType, and finally hasZ and hasM as two booleans whose order the
	 * compiler does not check.
	 */
	public static native long FeatureClassCreateCallback(long callback, String name, long workspace, long[] fields,
			double xMin, double yMin, double xMax, double yMax, long spatialReference, int geometryType, boolean hasZ,
			boolean hasM);

	public static native double[] FeatureClassGetExtent(long handle);

	public static native int FeatureClassGetGeometryType(long handle);

	/**
	 * The boolean m chooses which of two flags is answered. The matching setter,
	 * FeatureClassNameSetHasZs, takes the value before m, so the flag sits second in getters and
	 * third in setters.
	 */
	public static native boolean FeatureClassGetHasZ(long handle, boolean m);

	public static native String FeatureClassGetShapeField(long handle);

	public static native long FeatureClassGetSpatialReference(long handle);

	public static native long FeatureClassNameCreate();

	public static native int FeatureClassNameGetGeometryType(long handle);

	public static native boolean FeatureClassNameGetHasZs(long handle, boolean m);

	public static native long FeatureClassNameSetGeometryType(long handle, int geometryType);

	/**
	 * value comes before m, so (h, true, false) sets the flag selected by m=false to true.
	 * Swapping the two booleans compiles and changes a different flag.
	 */
	public static native void FeatureClassNameSetHasZs(long handle, boolean value, boolean m);

	public static native double[] FeatureClassSectionGetExtent(long handle);

	public static native int FeatureClassSectionGetShapeType(long handle);

	/**
	 * Takes the usual four-bound extent followed by a sixth double, resolution, so all six are
	 * doubles and their order is not checked.
	 */
	public static native void FeatureClassSectionSetExtent(long handle, double xMin, double yMin, double xMax,
			double yMax, double resolution);

	public static native void FeatureClassSectionSetShapeType(long handle, int shapeType);

	public static native void FeatureLayerAddRenderer(long handle, long renderer);

	public static native long FeatureLayerCreate();

	/**
	 * options is an int, so choices are combined natively rather than through a Java type.
	 */
	public static native long FeatureLayerFromFeatureClass(long featureClass, int options);

	public static native double FeatureLayerGetDrawingWidth(long handle);

	public static native boolean FeatureLayerGetDrawingWidthScaleDependent(long handle);

	public static native long FeatureLayerGetFeatureClass(long handle);

	public static native long FeatureLayerGetFeatureClassName(long handle);

	public static native long FeatureLayerGetFeatureSymbol(long handle, long feature);

	public static native double FeatureLayerGetReferenceScale(long handle);

	/**
	 * Renderers are read by int index bounded by FeatureLayerGetRendererCount, but removed by
	 * their long value through FeatureLayerRemoveRenderer, so removal needs the renderer itself
	 * rather than its position.
	 */
	public static native long FeatureLayerGetRenderer(long handle, int index);

	public static native int FeatureLayerGetRendererCount(long handle);

	public static native boolean FeatureLayerGetSelectable(long handle);

	/**
	 * Tolerance depends on a display transformation passed per call, so the same layer can give
	 * different values for different transformations.
	 */
	public static native double FeatureLayerGetTolerance(long handle, long displayTransformation);

	public static native void FeatureLayerRemoveRenderer(long handle, long renderer);

	public static native void FeatureLayerSetDrawingWidth(long handle, double value);

	public static native void FeatureLayerSetDrawingWidthScaleDependent(long handle, boolean value);

	public static native void FeatureLayerSetFeatureClass(long handle, long featureClass);

	public static native void FeatureLayerSetFeatureClassName(long handle, long featureClassName);

	public static native void FeatureLayerSetReferenceScale(long handle, double value);

	public static native void FeatureLayerSetSelectable(long handle, boolean value);

	/**
	 * Takes a filter long and returns nothing, so any change is made to that filter in place.
	 */
	public static native void FeatureLayerUpdateFilterForSymbol(long handle, long filter);

	public static native int FeatureRendererGetBlendMode(long handle);

	public static native double FeatureRendererGetMaximumScale(long handle);

	public static native double FeatureRendererGetMinimumScale(long handle);

	/**
	 * Opacity is a float here and in LayerGetOpacity, MapGetOpacity and SymbolGetOpacity.
	 */
	public static native float FeatureRendererGetOpacity(long handle);

	public static native void FeatureRendererSetBlendMode(long handle, int mode);

	public static native void FeatureRendererSetMaximumScale(long handle, double value);

	public static native void FeatureRendererSetMinimumScale(long handle, double value);

	public static native void FeatureRendererSetOpacity(long handle, float value);

	public static native long FieldCreate();

	public static native String FieldGetAliasName(long handle);

	public static native String FieldGetDefaultValueExpression(long handle);

	public static native long FieldGetDomain(long handle);

	/**
	 * Length is an int, and FieldSetLength takes an int, so lengths are limited to 2,147,483,647
	 * by the Java type.
	 */
	public static native int FieldGetLength(long handle);

	public static native long FieldGetMeta(long handle);

	public static native String FieldGetName(long handle);

	public static native boolean FieldGetNullable(long handle);

	public static native int FieldGetType(long handle);

	/**
	 * A FieldInfo is separate from a Field: it holds display-side values such as alias, visibility
	 * and value format, and reaches a table through DisplayTableSetField.
	 */
	public static native long FieldInfoCreate();

	public static native String FieldInfoGetAlias(long handle);

	public static native boolean FieldInfoGetEditable(long handle);

	public static native int FieldInfoGetIndex(long handle);

	public static native boolean FieldInfoGetNullable(long handle);

	public static native long FieldInfoGetProperties(long handle);

	public static native long FieldInfoGetValueFormat(long handle);

	public static native boolean FieldInfoGetVisible(long handle);

	public static native void FieldInfoSetAlias(long handle, String alias);

	public static native void FieldInfoSetEditable(long handle, boolean value);

	public static native void FieldInfoSetIndex(long handle, int index);

	public static native void FieldInfoSetNullable(long handle, boolean value);

	public static native void FieldInfoSetValueFormat(long handle, long valueFormat);

	public static native void FieldInfoSetVisible(long handle, boolean value);

	public static native String FieldRepresentationGetAlias(long handle);

	public static native String FieldRepresentationGetName(long handle);

	public static native void FieldRepresentationSetAlias(long handle, String alias);

	public static native void FieldRepresentationSetName(long handle, String name);

	public static native void FieldSetAliasName(long handle, String alias);

	public static native void FieldSetDefaultValueExpression(long handle, String expression);

	public static native void FieldSetDomain(long handle, long domain);

	public static native void FieldSetLength(long handle, int length);

	public static native void FieldSetName(long handle, String name);

	public static native void FieldSetNullable(long handle, boolean value);

	public static native void FieldSetType(long handle, int type);

	public static native String FileRasterDatasetNameGetPath(long handle);

	/**
	 * Returns an Object[] whose element types are chosen natively; path, password and format are
	 * all Strings, so their order is not checked by the compiler.
	 */
	public static native Object[] FileReaderGetInfo(String path, String password, String format);

	public static native long FileSystemWatchFilterAddListener(long handle, Object listener);

	/**
	 * directory and mask are both Strings in that order; recursive chooses whether subdirectories
	 * are included.
	 */
	public static native long FileSystemWatchFilterCreate(String directory, String mask, boolean recursive);

	public static native void FileSystemWatchFilterRemoveListener(long handle, long listenerId);

	/**
	 * The success flag is passed in by the caller, so the caller's own outcome decides what this
	 * call does at the end of writing.
	 */
	public static native void FileWriterCommit(long handle, boolean success);

	/**
	 * version sits between path and overwrite. FileWriterCreateWithPassword takes the same values
	 * with a byte[] password inserted second.
	 */
	public static native long FileWriterCreate(String path, int version, boolean overwrite);

	/**
	 * Sections are created one at a time with a type int and a compressed flag, and
	 * FileWriterCurrentSection returns the current one as a long.
	 */
	public static native long FileWriterCreateSection(long handle, int type, boolean compressed);

	public static native long FileWriterCreateWithPassword(String path, byte[] password, int version,
			boolean overwrite);

	public static native long FileWriterCurrentSection(long handle);

	public static native String FileWriterGetDataFileName(long handle);

	public static native String FileWriterGetMetaFileName(long handle);

	public static native long FileWriterGetMetaInfo(long handle);

	/**
	 * Returns a String[] and takes nine arguments; compressed and buildIndex are the last two
	 * booleans, and options sits between name and callback.
	 */
	public static native String[] FileWriterImportDataset(long handle, long dataset, long filter, long trackCancel,
			String name, int options, Object callback, boolean compressed, boolean buildIndex);

	public static native int FillSymbolGetColor(long handle);

	public static native long FillSymbolGetOutlineSymbol(long handle);

	public static native void FillSymbolSetColor(long handle, int color);

	public static native void FillSymbolSetOutlineSymbol(long handle, long symbol);

	public static native long FlashRendererCreate(long surface);

	/**
	 * duration is an int, so the longest value it can carry is 2,147,483,647 in whatever unit
	 * native code uses.
	 */
	public static native void FlashRendererFlashGeometry(long handle, long geometry, int duration);

	public static native long FontDefCreate();

	public static native int FontDefGetBgColor(long handle);

	public static native double FontDefGetCharacterSpacing(long handle);

	public static native int FontDefGetColor(long handle);

	public static native String FontDefGetFace(long handle);

	public static native int FontDefGetHAlignment(long handle);

	public static native double FontDefGetOrientation(long handle);

	public static native int FontDefGetStyle(long handle);

	public static native int FontDefGetVAlignment(long handle);

	/**
	 * Measurement depends on the size passed per call rather than one stored in the font
	 * definition, and the result is a double[].
	 */
	public static native double[] FontDefMeasureText(long handle, double size, String text);

	public static native void FontDefSetBgColor(long handle, int color);

	public static native void FontDefSetCharacterSpacing(long handle, double value);

	public static native void FontDefSetColor(long handle, int color);

	public static native void FontDefSetFace(long handle, String face);

	public static native void FontDefSetHAlignment(long handle, int alignment);

	public static native void FontDefSetOrientation(long handle, double value);

	public static native void FontDefSetStyle(long handle, int style);

	public static native void FontDefSetVAlignment(long handle, int alignment);

	public static native long FractionFormatCreate();

	public static native int FractionFormatGetFractionFactor(long handle);

	public static native int FractionFormatGetFractionOption(long handle);

	public static native void FractionFormatSetFractionFactor(long handle, int value);

	public static native void FractionFormatSetFractionOption(long handle, int value);

	/**
	 * All of the stroke style is passed to Begin; FreehandRendererSetStyle takes color, width and
	 * fillColor but not closed or geometryType.
	 */
	public static native void FreehandRendererBegin(long handle, int color, double width, boolean closed,
			int geometryType);

	public static native long FreehandRendererCreate(long surface);

	/**
	 * Returns a long, and FreehandRendererGetRawGeometry returns a long too, so a result can be
	 * read either at End or through that getter.
	 */
	public static native long FreehandRendererEnd(long handle);

	public static native boolean FreehandRendererGetDrawing(long handle);

	public static native long FreehandRendererGetRawGeometry(long handle);

	public static native void FreehandRendererSetDrawing(long handle, boolean value);

	public static native void FreehandRendererSetStyle(long handle, int color, double width, int fillColor);

	/**
	 * Returns a String, while MallocInfo returns a long[]; both take no arguments.
	 */
	public static native String FullMallocInfo();

	/**
	 * The raster boolean chooses between two sets of drivers; GDALIdentifyDriver and
	 * GDALWorkspaceOpen take the same flag.
	 */
	public static native String[] GDALGetAllDrivers(String type, boolean raster);

	public static native String GDALIdentifyDriver(String path, boolean raster);

	/**
	 * Takes no arguments and returns a boolean, so checking it before other GDAL calls costs
	 * nothing more than one call.
	 */
	public static native boolean GDALIsAvailable();

	public static native long GDALWorkspaceOpen(String path, String driver, boolean readOnly, boolean raster);

	/**
	 * Three booleans follow the path: readOnly, create, overwrite. Their order is not checked by
	 * the compiler.
	 */
	public static native long GPKGWorkspaceOpen(String path, boolean readOnly, boolean create, boolean overwrite);

	public static native long GPSMetadataCreate();

	/**
	 * The date comes back as an Object and GPSMetadataSetDate takes an Object, so the date type is
	 * fixed natively.
	 */
	public static native Object GPSMetadataGetDate(long handle);

	public static native String GPSMetadataGetDescription(long handle);

	public static native String GPSMetadataGetName(long handle);

	public static native void GPSMetadataSetDate(long handle, Object date);

	public static native void GPSMetadataSetDescription(long handle, String description);

	public static native void GPSMetadataSetName(long handle, String name);

	public static native long GPSObjectGetMetadata(long handle);

	public static native long GPSReaderCreate(String path);

	public static native long GPSReaderGetMetadata(long handle);

	/**
	 * Each call returns a long for the next object. The declaration does not state which value
	 * signals that no objects remain.
	 */
	public static native long GPSReaderNextObject(long handle);

	public static native long GPSRouteNextWayPoint(long handle);

	public static native long GPSTrackNextSegment(long handle);

	/**
	 * Points come back as an Object[] per call, unlike the long results of the other Next methods.
	 */
	public static native Object[] GPSTrackSegmentNextPoint(long handle);

	public static native long GPSWayPointCreate();

	public static native Object[] GPSWayPointGetPoint(long handle);

	/**
	 * time is an Object while x, y and z are doubles; GPSWriterWritePoint takes the same order.
	 */
	public static native void GPSWayPointSetPoint(long handle, double x, double y, double z, Object time);

	/**
	 * GPSWriterBeginRoute, BeginTrack and BeginTrackSegment share one closer, GPSWriterEndElement;
	 * no End is declared for each element kind.
	 */
	public static native void GPSWriterBeginRoute(long handle);

	public static native void GPSWriterBeginTrack(long handle);

	public static native void GPSWriterBeginTrackSegment(long handle);

	public static native void GPSWriterEndElement(long handle);

	public static native void GPSWriterWriteMetadata(long handle, long metadata);

	public static native void GPSWriterWritePoint(long handle, double x, double y, double z, Object time);

	public static native void GPSWriterWriteWayPoint(long handle, long wayPoint);

	/**
	 * The writer handle used by every GPSWriter method comes from here; creator is a String stored
	 * alongside the path.
	 */
	public static native long GPXWriterCreate(String path, String creator);

	/**
	 * The extent is requested in the spatial reference passed per call, so one layer can report
	 * different numbers for different references.
	 */
	public static native double[] GeoLayerGetExtent(long handle, long spatialReference);

	public static native long GeoLayerGetSpatialReference(long handle);

	/**
	 * Adds to a given part and returns a boolean, while GeometryAddPoint takes no part and returns
	 * nothing.
	 */
	public static native boolean GeometryAddPartPoint(long handle, double x, double y, int part);

	public static native void GeometryAddPoint(long handle, double x, double y);

	public static native double GeometryCalcDirection(long handle);

	public static native long GeometryClone(long handle);

	/**
	 * GeometryClose and GeometryOpen take only the handle and return nothing; their effect is
	 * visible only through later geometry calls.
	 */
	public static native void GeometryClose(long handle);

	/**
	 * type, hasZ and hasM are fixed at creation; GeometryHasZs reads either flag back through its
	 * m argument.
	 */
	public static native long GeometryCreate(int type, boolean hasZ, boolean hasM);

	public static native void GeometryDelete(long handle);

	/**
	 * spatialReference and geodesic sit between the geometry and distance; the result is a new
	 * long.
	 */
	public static native long GeometryDensify(long handle, long spatialReference, boolean geodesic, double distance);

	public static native long GeometryEditRendererAddListener(long handle, Object listener);

	/**
	 * part and point are ints after the geometry long, so the edit position is given by two
	 * indexes.
	 */
	public static native void GeometryEditRendererBeginEditGeometry(long handle, long geometry, int part,
			int point);

	public static native void GeometryEditRendererBeginPart(long handle);

	public static native long GeometryEditRendererCreate(long surface);

	public static native long GeometryEditRendererGetCurrentGeometry(long handle);

	public static native int GeometryEditRendererGetCurrentPart(long handle);

	public static native int GeometryEditRendererGetPulsarColor(long handle);

	public static native long GeometryEditRendererGetRawGeometry(long handle);

	public static native long GeometryEditRendererGetSymbol(long handle);

	public static native void GeometryEditRendererRemoveListener(long handle, long listenerId);

	public static native void GeometryEditRendererResetGeometryType(long handle, int geometryType);

	public static native void GeometryEditRendererSetPulsarColor(long handle, int color);

	public static native void GeometryEditRendererSetPulsarRadius(long handle, double minRadius, double maxRadius);

	public static native void GeometryEditRendererSetSymbol(long handle, long symbol, long vertexSymbol);

	public static native void GeometryEditRendererStopEdit(long handle);

	public static native void GeometryEditRendererUndo(long handle);

	/**
	 * Returns an Object[] rather than a long[], so the elements' types are set natively.
	 */
	public static native Object[] GeometryExplode(long handle, boolean keepHoles);

	/**
	 * GeometryFromWkb and GeometryToWkb exchange geometry as a byte[] in both directions.
	 */
	public static native long GeometryFromWkb(byte[] wkb);

	public static native long GeometryGeneralize(long handle, double tolerance);

	public static native double[] GeometryGetExtent(long handle);

	public static native double[] GeometryGetExtentZ(long handle, boolean m);

	/**
	 * Returns a long rather than an array, unlike GeometryGetZs, which returns double[].
	 * GeometryGetPointsUnsafe, GeometryGetPartsUnsafe and GeometryGetZsUnsafe share this
	 * long-returning shape.
	 */
	public static native long GeometryGetMsUnsafe(long handle);

	public static native int GeometryGetPartCount(long handle);

	public static native int GeometryGetPartSize(long handle, int part);

	public static native long GeometryGetPartsUnsafe(long handle);

	public static native int GeometryGetPointCount(long handle);

	/**
	 * Returns a double[] whose layout is set natively; GeometrySetPoints takes the same array
	 * type.
	 */
	public static native double[] GeometryGetPoints(long handle);

	public static native long GeometryGetPointsUnsafe(long handle);

	public static native int GeometryGetType(long handle);

	/**
	 * The boolean m chooses which of two value sets is returned; GeometrySetZs takes m last, after
	 * the values.
	 */
	public static native double[] GeometryGetZs(long handle, boolean m);

	public static native long GeometryGetZsUnsafe(long handle);

	public static native boolean GeometryHasZs(long handle, boolean m);

	/**
	 * x and y come before index, both doubles then an int; the boolean result reports whether the
	 * insert was accepted.
	 */
	public static native boolean GeometryInsertPoint(long handle, double x, double y, int index);

	public static native boolean GeometryIsClockwise(long handle);

	public static native boolean GeometryIsSurface(long handle);

	public static native boolean GeometryIsValid(long handle);

	public static native void GeometryOpen(long handle);

	/**
	 * part comes before index here, while GeometrySetPartPoint takes x, y, part, index, so the two
	 * indexes appear in the same relative order in both.
	 */
	public static native boolean GeometryRemovePartPoint(long handle, int part, int index);

	public static native boolean GeometryRemovePoint(long handle, int index);

	/**
	 * GeometrySetPartCount and GeometrySetPartSize return nothing; GeometryGetPartCount and
	 * GeometryGetPartSize read the values back.
	 */
	public static native void GeometrySetPartCount(long handle, int count);

	public static native boolean GeometrySetPartPoint(long handle, double x, double y, int part, int index);

	public static native void GeometrySetPartSize(long handle, int part, int size);

	public static native boolean GeometrySetPoint(long handle, double x, double y, int index);

	public static native void GeometrySetPoints(long handle, double[] points);

	public static native void GeometrySetPolygonOrientation(long handle, boolean clockwise);

	/**
	 * Returns a long even though it is a setter; the m flag comes last, after the values.
	 */
	public static native long GeometrySetZs(long handle, double[] values, boolean m);

	public static native byte[] GeometryToWkb(long handle);

	public static native Object[] GeometryTriangulatePolygon(long handle);

	public static native long GradientColorRampCreate();

	/**
	 * Colors go in and come out as an int[], and each element carries 32 bits, so negative ints
	 * are normal values.
	 */
	public static native int[] GradientColorRampGetColors(long handle);

	public static native boolean GradientColorRampGetDiscrete(long handle);

	public static native void GradientColorRampSetColors(long handle, int[] colors);

	public static native void GradientColorRampSetDiscrete(long handle, boolean value);

	public static native long GradientFillSymbolCreate();

	public static native double GradientFillSymbolGetAngle(long handle);

	public static native long GradientFillSymbolGetColorRamp(long handle);

	public static native int GradientFillSymbolGetStyle(long handle);

	public static native void GradientFillSymbolSetAngle(long handle, double value);

	public static native void GradientFillSymbolSetColorRamp(long handle, long colorRamp);

	public static native void GradientFillSymbolSetStyle(long handle, int style);

	public static native long GradientLineSymbolCreate();

	public static native long GradientLineSymbolGetColorRamp(long handle);

	public static native void GradientLineSymbolSetColorRamp(long handle, long colorRamp);

	/**
	 * id is an int chosen by the caller; GraphicsRendererRemoveElement takes the same int, so the
	 * caller must keep ids distinct for removal to target one element.
	 */
	public static native void GraphicsRendererAddElement(long handle, int id, long geometry, long symbol,
			boolean selectable);

	public static native long GraphicsRendererAddListener(long handle, Object listener);

	public static native long GraphicsRendererCreate(long surface);

	public static native void GraphicsRendererRemoveAll(long handle);

	public static native void GraphicsRendererRemoveElement(long handle, int id);

	public static native void GraphicsRendererRemoveListener(long handle, long listenerId);

	/**
	 * Services are passed as an Object[], while most constructors here take a single long, so the
	 * element type is checked only natively.
	 */
	public static native long GroupImageServiceCreate(Object[] services);

	public static native long GroupLayerCreate();

	public static native long GroupLayerGetChildren(long handle);

	public static native void GroupRendererAddRenderer(long handle, long renderer);

	/**
	 * Built on a surface long; child renderers are added and removed by their long values.
	 */
	public static native long GroupRendererCreate(long surface);

	public static native void GroupRendererRemoveAll(long handle);

	public static native void GroupRendererRemoveRenderer(long handle, long renderer);

	public static native double HashLineSymbolBaseGetBeginOffset(long handle);

	public static native double HashLineSymbolBaseGetMaxSizeAlongLine(long handle);

	public static native int HashLineSymbolBaseGetSizeBehaviorAlongLine(long handle);

	public static native void HashLineSymbolBaseSetBeginOffset(long handle, double value);

	public static native void HashLineSymbolBaseSetMaxSizeAlongLine(long handle, double value);

	public static native void HashLineSymbolBaseSetSizeBehaviorAlongLine(long handle, int behavior);

	public static native long HashLineSymbolCreate();

	public static native double HashLineSymbolGetAngle(long handle);

	public static native long HashLineSymbolGetHashSymbol(long handle);

	public static native void HashLineSymbolSetAngle(long handle, double value);

	public static native void HashLineSymbolSetHashSymbol(long handle, long symbol);

	public static native long HeatmapRendererCreate();

	public static native long HeatmapRendererGetColorRamp(long handle);

	public static native double HeatmapRendererGetHexagonRadius(long handle);

	public static native int HeatmapRendererGetKernelFunction(long handle);

	public static native String HeatmapRendererGetKernelSizeExpression(long handle);

	public static native String HeatmapRendererGetKernelWeightExpression(long handle);

	public static native int HeatmapRendererGetModel(long handle);

	public static native int HeatmapRendererGetNormalizationAlgorithm(long handle);

	/**
	 * The index comes second in the getter and last in the setter,
	 * HeatmapRendererSetNormalizationValue(handle, value, index).
	 */
	public static native double HeatmapRendererGetNormalizationValue(long handle, int index);

	public static native boolean HeatmapRendererGetScaleDependent(long handle);

	public static native void HeatmapRendererSetColorRamp(long handle, long colorRamp);

	public static native void HeatmapRendererSetHexagonRadius(long handle, double value);

	public static native void HeatmapRendererSetKernelFunction(long handle, int function);

	public static native void HeatmapRendererSetKernelSizeExpression(long handle, String expression);

	public static native void HeatmapRendererSetKernelWeightExpression(long handle, String expression);

	public static native void HeatmapRendererSetModel(long handle, int model);

	public static native void HeatmapRendererSetNormalizationAlgorithm(long handle, int algorithm);

	/**
	 * value comes before index here, the reverse of ClassBreaksSymbolAssignerSetBreak. Two int
	 * arguments, such as (h, 2, 0), compile against both methods with opposite meanings.
	 */
	public static native void HeatmapRendererSetNormalizationValue(long handle, double value, int index);

	public static native void HeatmapRendererSetScaleDependent(long handle, boolean value);

	/**
	 * Wraps a tile service long, takes a path String and a block size, and returns a long of its
	 * own.
	 */
	public static native long HighLoadedCachedTileServiceCreate(long tileService, String path, int blockSize);

	public static native void HighLoadedCachedTileServiceExport(long handle, long target, Object callback,
			boolean overwrite, long trackCancel);

	public static native int HighLoadedCachedTileServiceGetBlockSize(long handle);

	/**
	 * Lifetime is a long, and HighLoadedCachedTileServiceSetTileLifetime takes a long, so the full
	 * range of a 64-bit value can pass.
	 */
	public static native long HighLoadedCachedTileServiceGetTileLifetime(long handle);

	/**
	 * Takes the extent followed by a level int, so one call covers one level.
	 */
	public static native void HighLoadedCachedTileServiceInvalidate(long handle, double xMin, double yMin,
			double xMax, double yMax, int level);

	public static native void HighLoadedCachedTileServiceSetTileLifetime(long handle, long lifetime);

	/**
	 * maxSize and maxAge are longs and ratio a double; all three are limits passed per call, not
	 * stored settings.
	 */
	public static native void HighLoadedCachedTileServiceShrink(long handle, long maxSize, long maxAge,
			double ratio, long trackCancel);

	public static native long HttpClientCreate();

	/**
	 * The request goes in as a long and the response comes back as a long. timeout is an int, and
	 * trackCancel allows a running send to be cancelled through TrackCancelCancel.
	 */
	public static native long HttpClientSend(long handle, long request, int timeout, long trackCancel);

	public static native byte[] HttpClientSignDataPkcs7(long handle, byte[] data);

	/**
	 * Both the certificate and its password are byte[], unlike the String credentials of
	 * IOnlineServiceSetHttpCredentials.
	 */
	public static native void HttpClientUseClientCertificate(long handle, byte[] certificate, byte[] password);

	public static native long HttpRequestCreate();

	/**
	 * Headers come back as one String[], while HttpRequestSetHeader sets them one name and value
	 * pair at a time.
	 */
	public static native String[] HttpRequestGetHeaders(long handle);

	public static native String HttpRequestGetMethod(long handle);

	public static native String HttpRequestGetUri(long handle);

	public static native void HttpRequestSetHeader(long handle, String name, String value);

	public static native void HttpRequestSetMethod(long handle, String method);

	public static native void HttpRequestSetUri(long handle, String uri);

	public static native long HttpResponseCreate();

	/**
	 * Content comes back as Object and HttpResponseSetContent takes an Object, while
	 * HttpResponseSetContentNative takes a long instead.
	 */
	public static native Object HttpResponseGetContent(long handle);

	public static native String[] HttpResponseGetHeaders(long handle);

	public static native String HttpResponseGetReason(long handle);

	public static native int HttpResponseGetStatus(long handle);

	public static native void HttpResponseSetContent(long handle, Object content);

	public static native void HttpResponseSetContentNative(long handle, long content);

	public static native void HttpResponseSetHeader(long handle, String name, String value);

	public static native void HttpResponseSetReason(long handle, String reason);

	public static native void HttpResponseSetStatus(long handle, int status);

	public static native void HttpServerClose(long handle);

	public static native long HttpServerCreate();

	public static native int HttpServerGetPort(long handle);

	/**
	 * port is an int and localOnly a boolean; HttpServerGetPort reads the port back as an int
	 * after listening.
	 */
	public static native void HttpServerListen(long handle, int port, boolean localOnly);

	/**
	 * A handler is registered per method and path as a long; IdentifyHandlerRegisterHandlers takes
	 * a server long of the same type HttpServerCreate returns.
	 */
	public static native void HttpServerRegisterHandler(long handle, String method, String path, long handler);

	/**
	 * Statistics are looked up per host String and come back as a long.
	 */
	public static native long HttpStatisticsGet(String host);

	public static native int HttpStatisticsGetAverageDuration(long handle);

	/**
	 * kind is an int chosen by the caller; the count is an int.
	 */
	public static native int HttpStatisticsGetCount(long handle, int kind);

	public static native int HttpStatisticsGetMaxDuration(long handle);

	public static native String HttpStatisticsGetMaxDurationUri(long handle);

	public static native int HttpStatisticsGetMinDuration(long handle);

	public static native Object HttpStatisticsGetStartDate(long handle);

	public static native void HttpStatisticsReset(long handle);

	public static native void IOnlineServiceAddCert(long handle, byte[] certificate);

	public static native void IOnlineServiceSetCustomHeader(long handle, String name, String value);

	/**
	 * Takes several values for one name as a String[], unlike IOnlineServiceSetCustomHeader, which
	 * takes a single String value.
	 */
	public static native void IOnlineServiceSetCustomQueryValue(long handle, String name, String[] values);

	public static native void IOnlineServiceSetHttpCredentials(long handle, String userName, String password);

	public static native long IdentifyHandlerCreate();

	public static native void IdentifyHandlerRegisterHandlers(long handle, long server);

	public static native void IdentifyHandlerSetIdentifyRow(long handle, long layer, long oid, long row,
			long geometry);

	public static native double[] IdentifyResultClosestPoint(long handle, int index);

	public static native long IdentifyResultCreate();

	public static native String IdentifyResultGetCaption(long handle, int index);

	/**
	 * Results are read by int index bounded by this count, and every IdentifyResult getter takes
	 * that index.
	 */
	public static native int IdentifyResultGetCount(long handle);

	public static native double IdentifyResultGetDistance(long handle, int index);

	public static native long IdentifyResultGetFeatureLayer(long handle, int index);

	public static native long IdentifyResultGetOID(long handle, int index);

	public static native int IdentifyResultGetPriority(long handle, int index);

	public static native long ImageLayoutItemCreate();

	public static native byte[] ImageLayoutItemGetImageData(long handle);

	public static native void ImageLayoutItemSetImageData(long handle, byte[] data);

	public static native void ImageServiceRendererClearLayerDefs(long handle);

	/**
	 * requestMode is given at creation and can be changed later with
	 * ImageServiceRendererSetRequestMode.
	 */
	public static native long ImageServiceRendererCreate(long surface, long imageService, int requestMode);

	/**
	 * Layer definitions are keyed by layerId rather than by position;
	 * ImageServiceRendererClearLayerDefs removes all of them at once.
	 */
	public static native long ImageServiceRendererGetLayerDef(long handle, int layerId);

	public static native int[] ImageServiceRendererGetLayerIds(long handle);

	public static native float ImageServiceRendererGetQuality(long handle);

	public static native int ImageServiceRendererGetRequestMode(long handle);

	public static native boolean ImageServiceRendererGetTrackingMode(long handle);

	public static native void ImageServiceRendererRefresh(long handle);

	public static native void ImageServiceRendererSetLayerDef(long handle, int layerId, long filter);

	public static native void ImageServiceRendererSetLayerIds(long handle, int[] layerIds);

	public static native void ImageServiceRendererSetQuality(long handle, float value);

	public static native void ImageServiceRendererSetRequestMode(long handle, int mode);

	public static native void ImageServiceRendererSetTrackingMode(long handle, boolean value);

	/**
	 * Takes three layer arrays (layerIds, layerDefIds, layerDefs) that describe the same layers.
	 * callback and state are both Object, and the result is an Object.
	 */
	public static native Object ImageServiceRequestImage(long handle, double xMin, double yMin, double xMax,
			double yMax, long spatialReference, int width, int height, int dpi, int[] layerIds,
			Object[] layerDefIds, Object[] layerDefs, long trackCancel, Object callback, Object state);

	public static native void ImageServiceSetRenderingProperties(long handle, int[] layerIds, Object[] layerDefIds,
			Object[] layerDefs, boolean transparent);

	/**
	 * The five ImageServiceToTileService variants grow step by step: 2 adds a spatialReference, 3
	 * replaces levelCount and scales with an origin, dpi and resolutions, 4 adds layerIds and
	 * layerDefs, and 5 adds an extent array before them. transparent is last in all five.
	 */
	public static native long ImageServiceToTileService(long handle, int tileSize, int levelCount, double[] scales,
			boolean transparent);

	public static native long ImageServiceToTileService2(long handle, long spatialReference, int tileSize,
			int levelCount, double[] scales, boolean transparent);

	public static native long ImageServiceToTileService3(long handle, long spatialReference, double originX,
			double originY, int tileSize, int dpi, double[] resolutions, boolean transparent);

	public static native long ImageServiceToTileService4(long handle, long spatialReference, double originX,
			double originY, int tileSize, int dpi, double[] resolutions, int[] layerIds, Object[] layerDefs,
			boolean transparent);

	public static native long ImageServiceToTileService5(long handle, long spatialReference, double originX,
			double originY, int tileSize, int dpi, double[] resolutions, double[] extent, int[] layerIds,
			Object[] layerDefs, boolean transparent);

	/**
	 * Six String paths follow context and runTimeInfo (appPath, dataPath, cachePath, fontPath,
	 * tempPath, licensePath), so their order is not checked by the compiler.
	 */
	public static native void InitEngine(long context, Object runTimeInfo, String appPath, String dataPath,
			String cachePath, String fontPath, String tempPath, String licensePath);

	/**
	 * Codes are added as an Object value with a String name and deleted by value; reading goes by
	 * int index through the count, name and value getters.
	 */
	public static native void InplaceCodedValueDomainAddCode(long handle, Object value, String name);

	public static native long InplaceCodedValueDomainCreate();

	public static native void InplaceCodedValueDomainDeleteCode(long handle, Object value);

	public static native int InplaceCodedValueDomainGetCodeCount(long handle);

	public static native String InplaceCodedValueDomainGetCodeName(long handle, int index);

	public static native Object InplaceCodedValueDomainGetCodeValue(long handle, int index);

	/**
	 * Returns an int, while KmlImport returns a long result that is read through the
	 * KmlImportResult methods and then passed to KmlImportResultDestroy.
	 */
	public static native int KmlExport(String path, long layer, long filter, long trackCancel);

	public static native long KmlImport(String path, long workspace, long spatialReference, String name,
			boolean overwrite);

	public static native void KmlImportResultDestroy(long handle);

	public static native long KmlImportResultGetLayer(long handle);

	public static native int KmlImportResultGetTotalFeatureCount(long handle);

	public static native void LabelImageServiceAddMap(long handle, long map);

	public static native long LabelImageServiceCreate();

	public static native void LabelImageServiceRemoveMap(long handle, long map);

	public static native void LabelImageServiceSetDrawPhase(long handle, int phase);

	public static native long LabelRendererCreate();

	public static native String LabelRendererGetExpression(long handle);

	public static native long LabelRendererGetLabelingOptions(long handle);

	public static native String LabelRendererGetName(long handle);

	/**
	 * The setter takes a simple flag in addition to the expression, but LabelRendererGetExpression
	 * returns only the expression, so that flag cannot be read back through this pair.
	 */
	public static native void LabelRendererSetExpression(long handle, String expression, boolean simple);

	public static native void LabelRendererSetLabelingOptions(long handle, long options);

	public static native void LabelRendererSetName(long handle, String name);

	public static native long LabelingOptionsCreate();

	public static native int LabelingOptionsGetAutoWrapLength(long handle);

	public static native long LabelingOptionsGetCallout(long handle);

	public static native int LabelingOptionsGetDuplicateStrategy(long handle);

	public static native int LabelingOptionsGetGeometryStrategy(long handle);

	public static native int LabelingOptionsGetLineLabelOrientation(long handle);

	public static native double LabelingOptionsGetPointOffset(long handle);

	public static native int[] LabelingOptionsGetPointPriorities(long handle);

	public static native boolean LabelingOptionsGetPolygonAllowLabelOutside(long handle);

	public static native int LabelingOptionsGetPolygonLabelPlacement(long handle);

	/**
	 * The getter and setter are spelled LabelingOptionsGetPrioriry and LabelingOptionsSetPrioriry;
	 * a native method binds by exact name, so renaming means changing the native side too.
	 */
	public static native int LabelingOptionsGetPrioriry(long handle);

	public static native void LabelingOptionsSetAutoWrapLength(long handle, int length);

	public static native void LabelingOptionsSetCallout(long handle, long callout);

	public static native void LabelingOptionsSetDuplicateStrategy(long handle, int strategy);

	public static native void LabelingOptionsSetGeometryStrategy(long handle, int strategy);

	public static native void LabelingOptionsSetLineLabelOrientation(long handle, int orientation);

	public static native void LabelingOptionsSetPointOffset(long handle, double value);

	/**
	 * Priorities are exchanged as a whole int[] in both directions.
	 */
	public static native void LabelingOptionsSetPointPriorities(long handle, int[] priorities);

	public static native void LabelingOptionsSetPolygonAllowLabelOutside(long handle, boolean value);

	public static native void LabelingOptionsSetPolygonLabelPlacement(long handle, int placement);

	public static native void LabelingOptionsSetPrioriry(long handle, int priority);

	public static native int LayerGetBlendMode(long handle);

	public static native boolean LayerGetExpanded(long handle);

	public static native int LayerGetId(long handle);

	public static native double LayerGetMaximumScale(long handle);

	/**
	 * The getter is spelled LayerGetMinmumScale while the setter is LayerSetMinimumScale; a native
	 * method binds by exact name, so both must stay as they are unless the native side changes as
	 * well.
	 */
	public static native double LayerGetMinmumScale(long handle);

	public static native String LayerGetName(long handle);

	public static native float LayerGetOpacity(long handle);

	/**
	 * Spelled LayerGetProprties, as is MapGetProprties; only a getter is declared, so properties
	 * are changed through the long it returns.
	 */
	public static native long LayerGetProprties(long handle);

	public static native double LayerGetReferenceScale(long handle);

	public static native int LayerGetType(long handle);

	public static native String LayerGetUid(long handle);

	public static native boolean LayerGetVisible(long handle);

	/**
	 * The scale is passed per call, so the answer depends on that value and on the layer's own
	 * scale settings.
	 */
	public static native boolean LayerIsActiveOnScale(long handle, double scale);

	public static native boolean LayerIsValid(long handle);

	/**
	 * Like SearchDefinitionSearch, with an extra layer long after the handle.
	 */
	public static native long LayerSearchDefinitionSearch(long handle, long layer, String text, long filter,
			double x, double y, double radius, double scale);

	public static native long LayerSearchWorkspaceOpen(long layer);

	public static native long LayerSerializerLoadFeatureLayer(long stream);

	public static native boolean LayerSerializerSaveFeatureLayer(long layer);

	public static native void LayerSetBlendMode(long handle, int mode);

	public static native void LayerSetExpanded(long handle, boolean value);

	public static native void LayerSetId(long handle, int id);

	public static native void LayerSetMaximumScale(long handle, double value);

	public static native void LayerSetMinimumScale(long handle, double value);

	public static native void LayerSetName(long handle, String name);

	public static native void LayerSetOpacity(long handle, float value);

	public static native void LayerSetReferenceScale(long handle, double value);

	public static native void LayerSetUid(long handle, String uid);

	public static native void LayerSetVisible(long handle, boolean value);

	public static native void LayersAddLayer(long handle, long layer);

	public static native long LayersGetLayer(long handle, int index);

	public static native int LayersGetLayerCount(long handle);

	/**
	 * index is an int after the layer long, and the other Layers methods return or take positions
	 * as ints too.
	 */
	public static native void LayersInsertLayer(long handle, long layer, int index);

	public static native void LayersRemoveAllLayers(long handle);

	public static native void LayersRemoveLayer(long handle, long layer);

	public static native long LayoutCreate();

	public static native String LayoutGetName(long handle);

	public static native Object[] LayoutGetPages(long handle);

	public static native long LayoutItemGetBackgroundSymbol(long handle);

	/**
	 * Reads one coordinate per call, chosen by component, while LayoutItemSetPosition writes x and
	 * y together with units.
	 */
	public static native double LayoutItemGetPosition(long handle, int component);

	public static native long LayoutItemGetProperties(long handle);

	public static native void LayoutItemSetBackgroundSymbol(long handle, long symbol);

	public static native void LayoutItemSetPosition(long handle, double x, double y, int units);

	/**
	 * Takes a file path and a map long and returns a layout long.
	 */
	public static native long LayoutLoadQpt(String path, long map);

	public static native long LayoutPageCreate();

	public static native Object[] LayoutPageGetItems(long handle);

	public static native void LayoutPageSetItems(long handle, Object[] items);

	public static native void LayoutSetName(long handle, String name);

	public static native void LayoutSetPages(long handle, Object[] pages);

	public static native int LegendInfoGetItemCount(long handle);

	public static native String LegendInfoGetItemLabel(long handle, int index);

	public static native long LegendInfoGetItemSymbol(long handle, int index);

	/**
	 * Returns an Object thumbnail for one item index; background is an int color and drawBorder a
	 * boolean.
	 */
	public static native Object LegendInfoGetTumbnail(long handle, int index, int width, int height, int background,
			boolean drawBorder);

	public static native long LegendLayoutItemCreate();

	public static native long LegendLayoutItemGetSymbol(long handle, int kind);

	/**
	 * kind comes last in the setter but second in LegendLayoutItemGetSymbol.
	 */
	public static native void LegendLayoutItemSetSymbol(long handle, long symbol, int kind);

	public static native long LineCalloutGetLineSymbol(long handle);

	public static native double LineCalloutGetMinLength(long handle);

	public static native double LineCalloutGetObjectOffset(long handle);

	public static native void LineCalloutSetLineSymbol(long handle, long symbol);

	public static native void LineCalloutSetMinLength(long handle, double value);

	public static native void LineCalloutSetObjectOffset(long handle, double value);

	public static native long LineDecorationCreate();

	/**
	 * Positions are exchanged per decoration index as a double[].
	 */
	public static native double[] LineDecorationGetDecorationPositions(long handle, int index);

	public static native boolean LineDecorationGetFlipAll(long handle, int index);

	public static native boolean LineDecorationGetFlipFirst(long handle, int index);

	public static native boolean LineDecorationGetPerFeature(long handle);

	public static native void LineDecorationSetDecorationPositions(long handle, int index, double[] positions);

	public static native void LineDecorationSetFlipAll(long handle, int index, boolean value);

	public static native void LineDecorationSetFlipFirst(long handle, int index, boolean value);

	public static native void LineDecorationSetPerFeature(long handle, boolean value);

	public static native long LineFillSymbolCreate();

	public static native double LineFillSymbolGetAngle(long handle);

	public static native long LineFillSymbolGetLineSymbol(long handle);

	public static native double LineFillSymbolGetOffset(long handle);

	public static native double LineFillSymbolGetSeparation(long handle);

	public static native void LineFillSymbolSetAngle(long handle, double value);

	public static native void LineFillSymbolSetLineSymbol(long handle, long symbol);

	public static native void LineFillSymbolSetOffset(long handle, double value);

	public static native void LineFillSymbolSetSeparation(long handle, double value);

	public static native int LineSymbolExGetCapType(long handle);

	public static native int LineSymbolExGetJoinType(long handle);

	public static native void LineSymbolExSetCapType(long handle, int type);

	public static native void LineSymbolExSetJoinType(long handle, int type);

	public static native int LineSymbolGetColor(long handle);

	public static native long LineSymbolGetDecoration(long handle);

	public static native double LineSymbolGetMinPixelWidth(long handle);

	public static native double LineSymbolGetWidth(long handle);

	public static native void LineSymbolSetColor(long handle, int color);

	public static native void LineSymbolSetMinPixelWidth(long handle, double value);

	public static native void LineSymbolSetWidth(long handle, double value);

	public static native long LocationRendererCreate(long surface);

	public static native int LocationRendererGetFillColor(long handle);

	public static native long LocationRendererGetMarkerSymbol(long handle);

	public static native int LocationRendererGetOutlineColor(long handle);

	public static native void LocationRendererSetFillColor(long handle, int color);

	/**
	 * x, y, accuracy and bearing are all doubles, so their order is not checked by the compiler.
	 */
	public static native void LocationRendererSetLocation(long handle, double x, double y, double accuracy,
			double bearing);

	public static native void LocationRendererSetMarkerSymbol(long handle, long symbol);

	public static native void LocationRendererSetOutlineColor(long handle, int color);

	public static native long[] MallocInfo();

	public static native void MapAddRelation(long handle, long relation);

	public static native long MapBoxRendererCreate(long surface, long tileService);

	/**
	 * Returns an int rather than a boolean, so the result can carry more than two outcomes.
	 */
	public static native int MapCatalogAuthorize(long handle, String deviceId, String key);

	public static native int MapCatalogGetFileVersion(long handle);

	public static native Object MapCatalogGetFromDate(long handle);

	/**
	 * Counts and loads take a language String, so each language can have its own set of maps, and
	 * an index is valid only with the language used to count.
	 */
	public static native int MapCatalogGetMapCount(long handle, String language);

	public static native String MapCatalogGetPath(long handle);

	public static native int MapCatalogGetProtectionFlags(long handle);

	public static native long MapCatalogGetSearchWorkspace(long handle, int index, String language);

	public static native int MapCatalogGetState(long handle);

	public static native Object MapCatalogGetToDate(long handle);

	public static native String MapCatalogGetUid(long handle);

	public static native long MapCatalogGetWorkspace(long handle);

	public static native long MapCatalogLoadLogo(long handle, int index, String language);

	public static native long MapCatalogLoadMap(long handle, int index, String language);

	public static native long MapCatalogLoadMapQualifier(long handle, int index, long qualifier, String language);

	public static native long MapCatalogLoadMetaInfo(long handle, int index, String language);

	public static native long MapCatalogLoadPreview(long handle, int index, int size, String language);

	public static native long MapCatalogOpen(String path);

	public static native void MapCatalogWriterAddDevice(long handle, String deviceId);

	/**
	 * fileWriter is a long of the kind FileWriterCreate returns, so a catalog writer is built on
	 * top of a file writer.
	 */
	public static native long MapCatalogWriterCreate(long fileWriter, String name);

	public static native void MapCatalogWriterSetFromDate(long handle, Object date);

	/**
	 * language is the last argument of every indexed MapCatalogWriter setter, after the data
	 * itself.
	 */
	public static native void MapCatalogWriterSetLogo(long handle, int index, String name, byte[] data,
			String language);

	public static native void MapCatalogWriterSetMap(long handle, int index, long map, String language);

	public static native void MapCatalogWriterSetMapCount(long handle, int count, String language);

	public static native void MapCatalogWriterSetMetaInfo(long handle, int index, long metaInfo, String language);

	/**
	 * size sits between name and data, unlike MapCatalogWriterSetLogo, which has no size.
	 */
	public static native void MapCatalogWriterSetPreview(long handle, int index, String name, int size, byte[] data,
			String language);

	public static native void MapCatalogWriterSetToDate(long handle, Object date);

	/**
	 * Thirteen arguments; mapIds is a long[] and mapNames a String[] passed side by side, and
	 * options is an Object[] at the end.
	 */
	public static native boolean MapConvert(long handle, String sourcePath, String targetPath, String password,
			Object callback, String name, long[] mapIds, String[] mapNames, long trackCancel, boolean overwrite,
			String[] devices, Object fromDate, Object[] options);

	public static native long MapCreate();

	public static native long MapGetBackgroundSymbol(long handle);

	public static native long MapGetForegroundSymbol(long handle);

	public static native double[] MapGetFullExtent(long handle);

	public static native boolean MapGetInvertedMask(long handle);

	public static native long MapGetLayers(long handle);

	public static native Object[] MapGetLayouts(long handle);

	public static native int MapGetMaskChannel(long handle);

	public static native long MapGetMaskLayer(long handle);

	public static native double MapGetMaximumScale(long handle);

	public static native double MapGetMinimumScale(long handle);

	public static native String MapGetName(long handle);

	public static native float MapGetOpacity(long handle);

	public static native long MapGetProprties(long handle);

	public static native boolean MapGetPseudo3dEnabled(long handle);

	public static native boolean MapGetPseudo3dEnabledByDefault();

	public static native double MapGetReferenceScale(long handle);

	public static native long MapGetRelation(long handle, int index);

	public static native int MapGetRelationCount(long handle);

	public static native long MapGetSpatialReference(long handle);

	public static native long MapGetSpatialReferenceContext(long handle);

	/**
	 * The time extent comes back as an Object[] and MapSetTimeExtent takes from and to as two
	 * Objects.
	 */
	public static native Object[] MapGetTimeExtent(long handle);

	public static native int MapGetUnits(long handle);

	/**
	 * MapIdentifyWithTolerance adds a tolerance between the point and the transformation;
	 * otherwise the two take the same arguments.
	 */
	public static native long MapIdentify(long handle, double x, double y, long displayTransformation);

	public static native long MapIdentifyWithTolerance(long handle, double x, double y, double tolerance,
			long displayTransformation);

	public static native long MapLayoutItemCreate();

	/**
	 * Writes to a stream typed Object; MapQgisExport2 takes a path String instead, with the same
	 * two booleans after it.
	 */
	public static native void MapQgisExport(long handle, Object stream, boolean embedData, boolean relativePaths);

	public static native void MapQgisExport2(long handle, String path, boolean embedData, boolean relativePaths);

	public static native void MapRemoveAllRelations(long handle);

	/**
	 * Reports removal as a boolean, while MapAddRelation and MapRemoveAllRelations return nothing.
	 */
	public static native boolean MapRemoveRelation(long handle, long relation);

	public static native long MapSearchWorkspaceCreate(long map);

	public static native long MapServiceDynamicLayerCreate();

	public static native long MapServiceDynamicLayerGetDataSource(long handle);

	public static native int MapServiceDynamicLayerGetId(long handle);

	public static native long MapServiceDynamicLayerGetOverriddenProperties(long handle);

	public static native void MapServiceDynamicLayerSetDataSource(long handle, long dataSource);

	public static native void MapServiceDynamicLayerSetId(long handle, int id);

	/**
	 * Returns a long per call for the next feature; the declaration does not state which value
	 * signals the end.
	 */
	public static native long MapServiceFeatureCursorNextFeature(long handle);

	public static native Object[] MapServiceFeatureGetAttributes(long handle);

	public static native long MapServiceFeatureGetGeometry(long handle);

	/**
	 * The oid is returned as an Object here, while most other oids in this class are long.
	 */
	public static native Object MapServiceFeatureGetOid(long handle);

	public static native long MapServiceFeatureGetSpatialReference(long handle);

	public static native long MapServiceFeatureGetSymbol(long handle);

	/**
	 * Fifteen arguments; layerIds, layerDefIds and layerDefs again describe the same layers, and
	 * fromTime and toTime are Objects.
	 */
	public static native long MapServiceFind(long handle, String searchText, long spatialReference,
			boolean contains, boolean returnGeometry, int[] layerIds, Object[] layerDefIds, Object[] layerDefs,
			String[] searchFields, boolean returnZ, long trackCancel, Object fromTime, Object toTime,
			boolean returnM, double maxAllowableOffset);

	public static native String MapServiceGetDescription(long handle);

	public static native double[] MapServiceGetFullExtent(long handle);

	public static native double[] MapServiceGetInitialExtent(long handle);

	public static native long MapServiceGetLayerById(long handle, int id);

	public static native long MapServiceGetLayers(long handle);

	public static native String MapServiceGetName(long handle);

	public static native long MapServiceGetSpatialReference(long handle);

	public static native int MapServiceGetUnits(long handle);

	public static native long MapServiceGroupLayerGetLayer(long handle, int index);

	public static native int MapServiceGroupLayerGetLayerCount(long handle);

	/**
	 * Takes an extent, width, height and dpi. MapServiceIdentifyPosition takes x, y and scale in
	 * place of the extent and is otherwise the same.
	 */
	public static native long MapServiceIdentify(long handle, long geometry, long spatialReference, double xMin,
			double yMin, double xMax, double yMax, int width, int height, int dpi, int tolerance,
			boolean returnGeometry, int[] layerIds, Object[] layerDefIds, Object[] layerDefs, int layerOption,
			boolean returnZ, boolean returnM, boolean returnUnformattedValues, long trackCancel, Object fromTime,
			Object toTime, long geometryPrecision, boolean returnFieldName);

	public static native long MapServiceIdentifyPosition(long handle, long geometry, long spatialReference,
			double x, double y, double scale, int width, int height, int dpi, int tolerance, boolean returnGeometry,
			int[] layerIds, Object[] layerDefIds, Object[] layerDefs, int layerOption, boolean returnZ,
			boolean returnM, boolean returnUnformattedValues, long trackCancel, Object fromTime, Object toTime,
			long geometryPrecision, boolean returnFieldName);

	public static native boolean MapServiceIsValid(long handle);

	public static native long MapServiceLayerDataSourceCreate();

	public static native int MapServiceLayerDataSourceGetMapLayerId(long handle);

	public static native void MapServiceLayerDataSourceSetMapLayerId(long handle, int id);

	public static native String MapServiceLayerFeatureGetDisplayFieldName(long handle);

	public static native int MapServiceLayerFeatureGetLayerId(long handle);

	public static native String MapServiceLayerFeatureGetLayerName(long handle);

	public static native String MapServiceLayerFeatureGetName(long handle);

	public static native int MapServiceLayerGetId(long handle);

	public static native Object[] MapServiceLayerGetLegend(long handle);

	public static native double MapServiceLayerGetMaxScale(long handle);

	public static native double MapServiceLayerGetMinScale(long handle);

	public static native String MapServiceLayerGetName(long handle);

	public static native boolean MapServiceLayerGetVisible(long handle);

	public static native byte[] MapServiceLayerLegendItemGetImageData(long handle);

	public static native String MapServiceLayerLegendItemGetLabel(long handle);

	public static native long MapServiceLayerLegendItemLoadImage(long handle);

	/**
	 * The asynchronous form takes a callback Object and trackCancel, while
	 * MapServiceLayerLegendItemLoadImage returns a long directly.
	 */
	public static native void MapServiceLayerLegendItemLoadImageAsync(long handle, Object callback,
			long trackCancel);

	public static native boolean MapServiceLoadLegend(long handle, long trackCancel);

	public static native long MapServiceRecordsetGetField(long handle, int index);

	public static native int MapServiceRecordsetGetFieldCount(long handle);

	public static native void MapSetBackgroundSymbol(long handle, long symbol);

	public static native void MapSetForegroundSymbol(long handle, long symbol);

	public static native void MapSetFullExtent(long handle, double xMin, double yMin, double xMax, double yMax);

	public static native void MapSetInvertedMask(long handle, boolean value);

	public static native void MapSetLayouts(long handle, Object[] layouts);

	public static native void MapSetMaskChannel(long handle, int channel);

	public static native void MapSetMaskLayer(long handle, long layer);

	public static native void MapSetMaximumScale(long handle, double value);

	public static native void MapSetMinimumScale(long handle, double value);

	public static native void MapSetName(long handle, String name);

	public static native void MapSetOpacity(long handle, float value);

	public static native void MapSetPseudo3dEnabled(long handle, boolean value);

	/**
	 * Takes no handle, unlike MapSetPseudo3dEnabled, so it changes a setting that is not tied to
	 * any one map.
	 */
	public static native void MapSetPseudo3dEnabledByDefault(boolean value);

	public static native void MapSetReferenceScale(long handle, double value);

	public static native void MapSetSpatialReference(long handle, long spatialReference);

	/**
	 * Returns a long even though it is a setter.
	 */
	public static native long MapSetSpatialReferenceContext(long handle, long context);

	public static native void MapSetTimeExtent(long handle, Object from, Object to);

	public static native void MapSetUnits(long handle, int units);

	public static native long MapViewAddListener(long handle, Object listener);

	/**
	 * MapViewBeginZoom and MapViewEndZoom bracket a zoom; only Begin takes a factor.
	 */
	public static native void MapViewBeginZoom(long handle, double factor);

	/**
	 * Built on a display transformation long, with animated chosen once here.
	 */
	public static native long MapViewCreate(long displayTransformation, boolean animated);

	public static native void MapViewEndZoom(long handle);

	public static native boolean MapViewGetAllowRotation(long handle);

	public static native double MapViewGetAngleTolerance(long handle);

	public static native boolean MapViewGetCheckFullExtent(long handle);

	public static native long MapViewGetFrameTransformation(long handle);

	public static native double MapViewGetScaleTolerance(long handle);

	public static native long MapViewGetSyncTransformation(long handle);

	public static native long MapViewGetTouchRecognizer(long handle);

	/**
	 * MapViewInitWithLevels takes the same arguments plus a levels array at the end.
	 */
	public static native void MapViewInit(long handle, double xMin, double yMin, double xMax, double yMax,
			long spatialReference, int units);

	public static native void MapViewInitWithLevels(long handle, double xMin, double yMin, double xMax, double yMax,
			long spatialReference, int units, double[] levels);

	/**
	 * x and y are ints here, while the MoveTo methods take doubles.
	 */
	public static native void MapViewLevelZoom(long handle, int x, int y, boolean zoomIn);

	/**
	 * Three MoveTo forms differ in the middle arguments: MoveTo takes angle, MoveTo2 takes
	 * keepScale instead, and MoveTo3 takes both. animated and duration come last in each.
	 */
	public static native void MapViewMoveTo(long handle, double x, double y, double scale, double angle,
			boolean animated, int duration);

	public static native void MapViewMoveTo2(long handle, double x, double y, double scale, boolean keepScale,
			boolean animated, int duration);

	public static native void MapViewMoveTo3(long handle, double x, double y, double scale, double angle,
			boolean keepScale, boolean animated, int duration);

	public static native void MapViewMoveToAngle(long handle, double angle, int duration);

	public static native void MapViewMoveToScale(long handle, double scale, boolean animated, int duration);

	public static native void MapViewMoveToX(long handle, double x, int duration);

	public static native void MapViewMoveToY(long handle, double y, int duration);

	public static native void MapViewRefresh(long handle);

	public static native void MapViewRemoveListener(long handle, long listenerId);

	public static native long MapViewRendererGetMapViewTransformation(long handle);

	public static native void MapViewRendererSetMapViewTransformation(long handle, long transformation);

	public static native void MapViewSetAllowRotation(long handle, boolean value);

	public static native void MapViewSetAngleTolerance(long handle, double value);

	public static native void MapViewSetCheckFullExtent(long handle, boolean value);

	/**
	 * Takes angle and animated, while MapViewMoveToAngle takes angle and a duration int.
	 */
	public static native void MapViewSetRotation(long handle, double angle, boolean animated);

	public static native void MapViewSetScaleTolerance(long handle, double value);

	/**
	 * MapViewTransformationBeginOffset and EndOffset bracket offset changes made with
	 * MapViewTransformationSetOffset.
	 */
	public static native void MapViewTransformationBeginOffset(long handle);

	public static native long MapViewTransformationCreate(long mapView);

	public static native void MapViewTransformationEndOffset(long handle);

	public static native double[] MapViewTransformationGetOffset(long handle);

	public static native void MapViewTransformationSetOffset(long handle, double x, double y);

	/**
	 * Takes a duration, while MapViewZoomPoint takes int x and y and a factor with no duration.
	 */
	public static native void MapViewZoom(long handle, double factor, int duration);

	public static native void MapViewZoomPoint(long handle, int x, int y, double factor);

	/**
	 * Spelled MapboxTileserviceCreate and takes only a style String, unlike the other tile-service
	 * constructors.
	 */
	public static native long MapboxTileserviceCreate(String style);

	public static native long MarkerFillSymbolCreate();

	public static native double MarkerFillSymbolGetHorizontalInterval(long handle);

	public static native long MarkerFillSymbolGetMarkerSymbol(long handle);

	public static native double MarkerFillSymbolGetVerticalInterval(long handle);

	public static native void MarkerFillSymbolSetHorizontalInterval(long handle, double value);

	public static native void MarkerFillSymbolSetMarkerSymbol(long handle, long symbol);

	public static native void MarkerFillSymbolSetVerticalInterval(long handle, double value);

	public static native long MarkerLineSymbolCreate();

	public static native long MarkerLineSymbolGetMarkerSymbol(long handle);

	public static native boolean MarkerLineSymbolGetRotateMarker(long handle);

	public static native void MarkerLineSymbolSetMarkerSymbol(long handle, long symbol);

	public static native void MarkerLineSymbolSetRotateMarker(long handle, boolean value);

	public static native double MarkerSymbolGetAngle(long handle);

	public static native int MarkerSymbolGetColor(long handle);

	public static native double MarkerSymbolGetHeight(long handle);

	public static native boolean MarkerSymbolGetIgnoreRotation(long handle);

	public static native double MarkerSymbolGetSize(long handle);

	public static native double MarkerSymbolGetWidth(long handle);

	public static native double MarkerSymbolGetXOffset(long handle);

	public static native double MarkerSymbolGetYOffset(long handle);

	public static native void MarkerSymbolSetAngle(long handle, double value);

	public static native void MarkerSymbolSetColor(long handle, int color);

	public static native void MarkerSymbolSetHeight(long handle, double value);

	public static native void MarkerSymbolSetIgnoreRotation(long handle, boolean value);

	public static native void MarkerSymbolSetSize(long handle, double value);

	public static native void MarkerSymbolSetWidth(long handle, double value);

	public static native void MarkerSymbolSetXOffset(long handle, double value);

	public static native void MarkerSymbolSetYOffset(long handle, double value);

	public static native long MaskRendererCreate(long surface);

	public static native void MaskRendererSetMask(long handle, long mask);

	public static native void MaskRendererSetMaskFailColor(long handle, int color);

	/**
	 * Source files go in as a String[] and the output as one path; quality and tileSize are ints.
	 */
	public static native void MozaicConverterDo(String[] sourceFiles, String targetPath, boolean overwrite,
			String format, int tileSize, int quality, long spatialReference, long trackCancel);

	public static native void MultiLayerSymbolAddLayer(long handle, long symbol);

	public static native long MultiLayerSymbolCreate();

	public static native long MultiLayerSymbolGetLayer(long handle, int index);

	public static native int MultiLayerSymbolGetLayerCount(long handle);

	public static native long NameOpen(long name);

	public static native long NumericFormatCreate();

	public static native int NumericFormatGetAlignmentOption(long handle);

	public static native int NumericFormatGetAlignmentWidth(long handle);

	public static native int NumericFormatGetRoundingOption(long handle);

	public static native int NumericFormatGetRoundingValue(long handle);

	public static native boolean NumericFormatGetShowPlusSign(long handle);

	public static native boolean NumericFormatGetUseSeparator(long handle);

	public static native boolean NumericFormatGetZeroPad(long handle);

	public static native void NumericFormatSetAlignmentOption(long handle, int value);

	public static native void NumericFormatSetAlignmentWidth(long handle, int value);

	public static native void NumericFormatSetRoundingOption(long handle, int value);

	public static native void NumericFormatSetRoundingValue(long handle, int value);

	public static native void NumericFormatSetShowPlusSign(long handle, boolean value);

	public static native void NumericFormatSetUseSeparator(long handle, boolean value);

	public static native void NumericFormatSetZeroPad(long handle, boolean value);

	/**
	 * typeId has the int type that ObjectGetTypeID returns, and the cast returns a new long.
	 */
	public static native long ObjectCast(long handle, int typeId);

	public static native int ObjectGetTypeID(long handle);

	/**
	 * Takes a long and returns nothing, so after this call the caller cannot tell from Java
	 * whether the long is still usable.
	 */
	public static native void ObjectRelease(long handle);

	/**
	 * An entry is an Object[] with an interpolate flag; OneChannelRasterRendererGetEntries takes
	 * the same flag.
	 */
	public static native void OneChannelRasterRendererAddEntry(long handle, Object[] entry, boolean interpolate);

	public static native void OneChannelRasterRendererClear(long handle);

	public static native long OneChannelRasterRendererCreate();

	public static native int OneChannelRasterRendererGetChannel(long handle);

	public static native Object[] OneChannelRasterRendererGetEntries(long handle, boolean interpolate);

	public static native int OneChannelRasterRendererGetMode(long handle);

	public static native void OneChannelRasterRendererSetChannel(long handle, int channel);

	public static native void OneChannelRasterRendererSetMode(long handle, int mode);

	public static native long OracleWorkspaceOpenConnectionString(String connectionString, boolean readOnly);

	/**
	 * Returns nothing, while AGSImageServiceConnect and similar methods return a boolean.
	 */
	public static native void OsmTileServiceConnect(long handle);

	public static native long OsmTileServiceCreate();

	public static native long PercentageFormatCreate();

	public static native boolean PercentageFormatGetAdjustPercentage(long handle);

	public static native void PercentageFormatSetAdjustPercentage(long handle, boolean value);

	/**
	 * Takes host, database, user name and password as four Strings in a row;
	 * PgSqlWorkspaceOpenConnectionString takes one String instead.
	 */
	public static native long PgSqlWorkspaceOpen(String host, String database, String userName, String password,
			boolean readOnly);

	public static native long PgSqlWorkspaceOpenConnectionString(String connectionString, boolean readOnly);

	public static native long PictureFillSymbolCreate();

	public static native int PictureFillSymbolGetAlpha(long handle);

	public static native double PictureFillSymbolGetAngle(long handle);

	/**
	 * Bitmaps here are Objects rather than the longs used by the Bitmap methods, so a Bitmap long
	 * cannot be passed without whatever conversion the native side accepts.
	 */
	public static native Object PictureFillSymbolGetBitmap(long handle);

	public static native double PictureFillSymbolGetHorizontalInterval(long handle);

	public static native double PictureFillSymbolGetVerticalInterval(long handle);

	public static native void PictureFillSymbolSetAlpha(long handle, int alpha);

	public static native void PictureFillSymbolSetAngle(long handle, double value);

	public static native void PictureFillSymbolSetBitmap(long handle, Object bitmap);

	public static native void PictureFillSymbolSetHorizontalInterval(long handle, double value);

	public static native void PictureFillSymbolSetVerticalInterval(long handle, double value);

	public static native long PictureLineSymbolCreate();

	public static native Object PictureLineSymbolGetBitmap(long handle);

	public static native void PictureLineSymbolSetBitmap(long handle, Object bitmap);

	public static native long PictureMarkerSymbolCreate();

	public static native Object PictureMarkerSymbolGetBitmap(long handle);

	public static native void PictureMarkerSymbolSetBitmap(long handle, Object bitmap);

	public static native long PieChartSymbolCreate();

	public static native boolean PieChartSymbolGetClockwise(long handle);

	public static native double PieChartSymbolGetStartAngle(long handle);

	public static native double PieChartSymbolGetTilt(long handle);

	public static native void PieChartSymbolSetClockwise(long handle, boolean value);

	public static native void PieChartSymbolSetStartAngle(long handle, double value);

	public static native void PieChartSymbolSetTilt(long handle, double value);

	public static native long PixelBlockCursorCreateCallback(long callback, long rasterDataset, long filter);

	/**
	 * Returns a byte[] per step, unlike CursorMoveNext, which returns a boolean.
	 */
	public static native byte[] PixelBlockCursorMoveNext(long handle);

	public static native void PixelBlockCursorReset(long handle);

	/**
	 * pointCount is passed apart from the values array, so the two must agree for the call to
	 * describe the same points.
	 */
	public static native long PointCloudDo(double[] values, int pointCount, double[] extent, int gridSize,
			double radius);

	/**
	 * Eleven arguments: method, the values, the extent, gridWidth and gridHeight, parameters,
	 * pointCount and noDataValue.
	 */
	public static native long PointGridDo(int method, double[] values, double xMin, double yMin, double xMax,
			double yMax, int gridWidth, int gridHeight, double[] parameters, int pointCount, double noDataValue);

	/**
	 * Clears by prefix String rather than by exact name.
	 */
	public static native void PropertySetClear(long handle, String prefix);

	public static native Object PropertySetGetProperty(long handle, String name);

	public static native String[] PropertySetGetPropertyNames(long handle);

	public static native long PropertySetPropertyCreate();

	public static native boolean PropertySetPropertyExists(long handle, String name);

	public static native void PropertySetRemoveProperty(long handle, String name);

	/**
	 * Values are Objects in both directions, so number types come back boxed.
	 */
	public static native void PropertySetSetProperty(long handle, String name, Object value);

	public static native long PyramidRasterDatasetNameCreate();

	public static native Object[] PyramidRasterDatasetNameGetNames(long handle);

	public static native void PyramidRasterDatasetNameSetNames(long handle, Object[] names);

	public static native void QgsRemoveCredentials(String host, String realm);

	/**
	 * Fields are added one at a time and removed all at once through QueryFilterClearFields;
	 * QueryFilterGetFields returns them as a String[].
	 */
	public static native void QueryFilterAddField(long handle, String fieldName);

	public static native void QueryFilterAddOID(long handle, long oid);

	public static native void QueryFilterClearFields(long handle);

	public static native void QueryFilterClearOIDs(long handle);

	/**
	 * Returns a new long, so the clone and the original change independently through their own
	 * handles.
	 */
	public static native long QueryFilterClone(long handle);

	public static native long QueryFilterCreate();

	public static native boolean QueryFilterGetDistinct(long handle);

	public static native String[] QueryFilterGetFields(long handle);

	public static native String QueryFilterGetFilterField(long handle);

	public static native String QueryFilterGetFreeTextClause(long handle);

	public static native String[] QueryFilterGetFreeTextFields(long handle);

	/**
	 * Limit and offset are longs, so values above 2,147,483,647 fit.
	 */
	public static native long QueryFilterGetLimit(long handle);

	public static native long[] QueryFilterGetOIDs(long handle);

	public static native long QueryFilterGetOffset(long handle);

	public static native long QueryFilterGetOutputSpatialReference(long handle);

	public static native long QueryFilterGetParameters(long handle);

	public static native String QueryFilterGetPostfixClause(long handle);

	public static native Object[] QueryFilterGetQueryFields(long handle);

	public static native long QueryFilterGetSpatialReferenceContext(long handle);

	public static native String QueryFilterGetWhereClause(long handle);

	public static native void QueryFilterSetDistinct(long handle, boolean value);

	public static native void QueryFilterSetFilterField(long handle, String fieldName);

	public static native void QueryFilterSetFreeTextClause(long handle, String clause);

	public static native void QueryFilterSetFreeTextFields(long handle, String[] fields);

	public static native void QueryFilterSetLimit(long handle, long limit);

	/**
	 * Replaces the ids with a long[], while QueryFilterAddOID adds one and QueryFilterClearOIDs
	 * removes all.
	 */
	public static native void QueryFilterSetOIDs(long handle, long[] oids);

	public static native void QueryFilterSetOffset(long handle, long offset);

	public static native void QueryFilterSetOutputSpatialReference(long handle, long spatialReference);

	public static native void QueryFilterSetParameters(long handle, long parameters);

	public static native void QueryFilterSetPostfixClause(long handle, String clause);

	public static native void QueryFilterSetQueryFields(long handle, Object[] fields);

	public static native void QueryFilterSetSpatialReferenceContext(long handle, long context);

	public static native void QueryFilterSetWhereClause(long handle, String clause);

	public static native void RasterCatalogDelete(long handle, long oid);

	public static native long RasterCatalogGetFeatureClass(long handle);

	/**
	 * fieldNames and values are two arrays passed side by side.
	 */
	public static native long RasterCatalogInsert(long handle, long rasterDataset, String[] fieldNames,
			Object[] values);

	public static native boolean RasterDatasetCanCreatePyramid(long handle);

	/**
	 * Fourteen arguments; resolutionX and resolutionY are separate doubles, and bandCount,
	 * pixelType and tileSize are ints followed by noDataValue.
	 */
	public static native long RasterDatasetCreateCallback(long callback, String name, long workspace, double xMin,
			double yMin, double xMax, double yMax, double resolutionX, double resolutionY, int bandCount,
			int pixelType, int tileSize, double noDataValue, long spatialReference);

	/**
	 * Check RasterDatasetCanCreatePyramid first; this call takes trackCancel and an output path.
	 */
	public static native long RasterDatasetCreatePyramid(long handle, long trackCancel, String path);

	public static native double[] RasterDatasetGetExtent(long handle);

	public static native double RasterDatasetGetNoDataValue(long handle);

	public static native int[] RasterDatasetGetPixelFormat(long handle);

	public static native double[] RasterDatasetGetResolution(long handle);

	public static native long RasterDatasetGetSpatialReference(long handle);

	public static native long RasterDatasetNameCreate();

	/**
	 * Takes the extent and a spatialReference alongside the path and format.
	 */
	public static native long RasterDatasetOpen(String path, String format, double xMin, double yMin, double xMax,
			double yMax, long spatialReference);

	public static native long RasterDatasetSearch(long handle, long filter);

	public static native long RasterDatasetTileServiceCreate(long rasterDataset);

	public static native long RasterFilterCreate();

	public static native double[] RasterFilterGetExtent(long handle);

	public static native double RasterFilterGetPreferredResolution(long handle);

	public static native void RasterFilterSetExtent(long handle, double xMin, double yMin, double xMax, double yMax);

	public static native void RasterFilterSetPreferredResolution(long handle, double value);

	public static native long RasterLayerCreate();

	public static native long RasterLayerFromRasterDataset(long rasterDataset);

	/**
	 * Spelled RasterLayerGetApplyBillinearFilter, as is the setter; a native method binds by exact
	 * name.
	 */
	public static native boolean RasterLayerGetApplyBillinearFilter(long handle);

	public static native long RasterLayerGetRasterDataset(long handle);

	public static native long RasterLayerGetRasterDatasetName(long handle);

	public static native long RasterLayerGetRgbaTransformation(long handle);

	public static native long RasterLayerRasterDatasetCreate(long handle);

	public static native void RasterLayerSetApplyBillinearFilter(long handle, boolean value);

	public static native void RasterLayerSetRasterDataset(long handle, long rasterDataset);

	public static native void RasterLayerSetRasterDatasetName(long handle, long rasterDatasetName);

	public static native void RasterLayerSetRgbaTransformation(long handle, long transformation);

	public static native long RasterPyramidWorkspaceOpen(String path);

	public static native Object[] RasterRendererGetAlphaMask(long handle);

	/**
	 * channel comes second in the getter and last in RasterRendererSetGamma, after the value.
	 */
	public static native double RasterRendererGetGamma(long handle, int channel);

	public static native boolean RasterRendererGetMakeNegative(long handle);

	public static native double[] RasterRendererGetNoDataValues(long handle);

	public static native void RasterRendererSetAlphaMask(long handle, Object[] mask);

	public static native void RasterRendererSetGamma(long handle, double value, int channel);

	public static native void RasterRendererSetMakeNegative(long handle, boolean value);

	/**
	 * The setter is singular (RasterRendererSetNoDataValue) yet takes a double[], matching the
	 * plural getter's result.
	 */
	public static native void RasterRendererSetNoDataValue(long handle, double[] values);

	public static native void RasterSectionAddRawPixelBlock(long handle, long pixelBlock);

	public static native long RasterSectionGenerateNextLevel(long handle, long trackCancel, String name,
			double resolution);

	public static native int RasterSectionGetIndexCodec(long handle);

	public static native int RasterSectionGetQuality(long handle);

	public static native int RasterSectionGetTileCountX(long handle);

	public static native int RasterSectionGetTileCountY(long handle);

	public static native int RasterSectionGetTileSizeX(long handle);

	public static native int RasterSectionGetTileSizeY(long handle);

	public static native void RasterSectionSetIndexCodec(long handle, int codec);

	public static native void RasterSectionSetQuality(long handle, int quality);

	/**
	 * Sets both tile counts in one call, while two separate getters read them.
	 */
	public static native void RasterSectionSetTileCount(long handle, int countX, int countY);

	public static native void RasterSectionSetTileSize(long handle, int sizeX, int sizeY);

	public static native long RateFormatCreate();

	public static native double RateFormatGetRateFactor(long handle);

	public static native String RateFormatGetRateString(long handle);

	public static native void RateFormatSetRateFactor(long handle, double value);

	public static native void RateFormatSetRateString(long handle, String value);

	/**
	 * Package-private, unlike every other method here, and called once from the static
	 * initializer.
	 */
	static native void RegisterNatives(Class nativeClass, String[] methodNames, String[] methodSignatures);

	public static native long RelationGetFrom(long handle);

	public static native String RelationGetFromFieldName(long handle);

	public static native String RelationGetName(long handle);

	public static native long RelationGetTo(long handle);

	public static native String RelationGetToFieldName(long handle);

	public static native int RelationGetType(long handle);

	public static native void RelationSetFrom(long handle, long table);

	public static native void RelationSetFromFieldName(long handle, String fieldName);

	public static native void RelationSetName(long handle, String name);

	public static native void RelationSetTo(long handle, long table);

	public static native void RelationSetToFieldName(long handle, String fieldName);

	public static native void RelationSetType(long handle, int type);

	public static native int RendererGetPriority(long handle);

	public static native boolean RendererGetVisible(long handle);

	public static native void RendererSetPriority(long handle, int priority);

	public static native void RendererSetVisible(long handle, boolean value);

	/**
	 * Takes several tile services as an Object[], while HighLoadedCachedTileServiceCreate takes
	 * one long.
	 */
	public static native long ResamplingHighLoadedCachedTileServiceCreate(Object[] tileServices, String path,
			int blockSize);

	public static native long RgbRasterRendererCreate();

	public static native Object[] RgbRasterRendererGetTransformation(long handle, int channel);

	public static native void RgbRasterRendererSetTransformation(long handle, int channel, Object[] transformation);

	public static native long ScaleBarLayoutItemCreate();

	public static native double ScaleBarLayoutItemGetSegmentHeight(long handle);

	public static native void ScaleBarLayoutItemSetSegmentHeight(long handle, double value);

	public static native long ScientificFormatCreate();

	public static native int ScientificFormatGetDecimalPlaces(long handle);

	public static native void ScientificFormatSetDecimalPlaces(long handle, int value);

	public static native String SearchDefinitionGetName(long handle);

	/**
	 * Takes text, a filter, a point, a radius and a scale; results are stepped with
	 * SearchResultMoveNext and each item is passed to SearchResultItemDestroy.
	 */
	public static native long SearchDefinitionSearch(long handle, String text, long filter, double x, double y,
			double radius, double scale);

	public static native String SearchResultItemCaption(long handle);

	public static native void SearchResultItemDestroy(long handle);

	public static native double SearchResultItemDistance(long handle);

	public static native double[] SearchResultItemLabelPoint(long handle);

	public static native String SearchResultItemLayerCaption(long handle);

	public static native String SearchResultItemLayerId(long handle);

	public static native long SearchResultItemOid(long handle);

	public static native long SearchResultMoveNext(long handle);

	/**
	 * orderBy is an Object[], and the result is a new long.
	 */
	public static native long SearchResultOrderBy(long handle, Object[] orderBy);

	public static native long SearchWorkspaceGetDefinition(long handle, int index);

	public static native int SearchWorkspaceGetDefinitionCount(long handle);

	public static native long SectionGetMeta(long handle);

	public static native String SectionGetName(long handle);

	public static native int SectionGetType(long handle);

	public static native void SectionSetName(long handle, String name);

	public static native String SerializationContextGetBasePath();

	/**
	 * Takes no handle, so the base path is not tied to any single serializer the caller holds.
	 */
	public static native void SerializationContextSetBasePath(String basePath);

	public static native long ShapeRendererCreate();

	public static native boolean ShapeRendererGet3dEnabled(long handle);

	public static native String ShapeRendererGet3dExpression(long handle, int index);

	public static native void ShapeRendererSet3dEnabled(long handle, boolean value);

	/**
	 * The expression index comes before the expression in the setter.
	 */
	public static native void ShapeRendererSet3dExpression(long handle, int index, String expression);

	public static native long ShapeWorkspaceOpen(String path, boolean readOnly);

	public static native long ShapeWorkspaceOpenShapefile(String path);

	public static native long SimpleFillSymbolCreate();

	public static native int SimpleFillSymbolGetBackgroundColor(long handle);

	public static native int SimpleFillSymbolGetStyle(long handle);

	public static native void SimpleFillSymbolSetBackgroundColor(long handle, int color);

	public static native void SimpleFillSymbolSetStyle(long handle, int style);

	public static native long SimpleLineCalloutCreate();

	public static native int SimpleLineCalloutGetHorizontalAnchor(long handle);

	public static native double SimpleLineCalloutGetLabelOffset(long handle);

	public static native int SimpleLineCalloutGetVerticalAnchor(long handle);

	public static native void SimpleLineCalloutSetHorizontalAnchor(long handle, int anchor);

	public static native void SimpleLineCalloutSetLabelOffset(long handle, double value);

	public static native void SimpleLineCalloutSetVerticalAnchor(long handle, int anchor);

	public static native long SimpleLineSymbolCreate();

	public static native int SimpleLineSymbolGetStyle(long handle);

	public static native void SimpleLineSymbolSetStyle(long handle, int style);

	public static native long SimpleMarkerSymbolCreate();

	public static native long SimpleMarkerSymbolGetFillSymbol(long handle);

	public static native int SimpleMarkerSymbolGetStyle(long handle);

	public static native void SimpleMarkerSymbolSetFillSymbol(long handle, long symbol);

	public static native void SimpleMarkerSymbolSetStyle(long handle, int style);

	public static native long SimpleRelationCreate();

	public static native long SimpleSymbolAssignerCreate();

	public static native String SimpleSymbolAssignerGetDescription(long handle);

	public static native String SimpleSymbolAssignerGetLabel(long handle);

	public static native long SimpleSymbolAssignerGetSymbol(long handle);

	public static native void SimpleSymbolAssignerSetDescription(long handle, String description);

	public static native void SimpleSymbolAssignerSetLabel(long handle, String label);

	public static native void SimpleSymbolAssignerSetSymbol(long handle, long symbol);

	public static native long SpatialFilterCreate();

	public static native double[] SpatialFilterGetExtent(long handle);

	public static native long SpatialFilterGetPostprocessingGeometry(long handle);

	public static native int SpatialFilterGetPostprocessingSpatialRelation(long handle);

	public static native void SpatialFilterSetExtent(long handle, double xMin, double yMin, double xMax, double yMax);

	/**
	 * The setter is spelled SpatialFilterSetPostprocessingGeomery while the getter ends in
	 * Geometry; a native method binds by exact name.
	 */
	public static native void SpatialFilterSetPostprocessingGeomery(long handle, long geometry);

	public static native void SpatialFilterSetPostprocessingSpatialRelation(long handle, int relation);

	public static native void SpatialReferenceApplyAxisOrderings(long handle, long source, boolean inverse);

	/**
	 * Seven doubles in a row (dx, dy, dz, rx, ry, rz, scale), so the compiler does not check their
	 * order.
	 */
	public static native long SpatialReferenceApplyTransformation(long handle, double dx, double dy, double dz,
			double rx, double ry, double rz, double scale);

	public static native void SpatialReferenceContextAddTransformation(long handle, long transformation);

	public static native long SpatialReferenceContextCreate();

	public static native Object[] SpatialReferenceContextGetAll(long handle, long spatialReference);

	public static native long SpatialReferenceContextJoin(long handle, long other);

	/**
	 * One of several constructors: from a definition String, an int id, a stream Object, an ESRI
	 * String with a wkid, or WKT.
	 */
	public static native long SpatialReferenceCreate(String definition);

	public static native long SpatialReferenceCreateID(int id);

	public static native long SpatialReferenceCreateStream(Object stream);

	public static native Object[] SpatialReferenceFindTransformations(long handle, long target, double xMin,
			double yMin, double xMax, double yMax);

	public static native long SpatialReferenceFromEsri(String esri, int wkid);

	public static native long SpatialReferenceFromWkt(String wkt);

	/**
	 * Takes no arguments and returns an int[].
	 */
	public static native int[] SpatialReferenceGetAllEpsgCodes();

	public static native Object[] SpatialReferenceGetAreaOfUse(long handle);

	public static native String SpatialReferenceGetEsri(long handle);

	public static native long SpatialReferenceGetGCS(long handle);

	public static native String SpatialReferenceGetName(long handle);

	public static native String SpatialReferenceGetProjectionString(long handle);

	public static native int SpatialReferenceGetUnits(long handle);

	public static native int SpatialReferenceGetWKID(long handle);

	public static native long SpatialReferenceGetWgs84();

	public static native String SpatialReferenceGetWkt(long handle);

	public static native boolean SpatialReferenceIsProjection(long handle);

	public static native long SpatialReferenceOpCreate(String definition, boolean inverse);

	public static native long SpatialReferenceOpCreateFromCS(long source, long target);

	public static native Object[] SpatialReferenceOpGetAreaOfUse(long handle);

	public static native long SpatialReferenceOpGetCS(long handle, boolean target);

	public static native long SpatialReferenceOpGetInv(long handle);

	public static native String SpatialReferenceOpGetString(long handle, int format);

	/**
	 * SpatialReferenceProject, ProjectArray, ProjectEnvelope and ProjectGeometry all take a target
	 * and context long at the end; only ProjectGeometry returns nothing.
	 */
	public static native double[] SpatialReferenceProject(long handle, double x, double y, long target,
			long context);

	public static native double[] SpatialReferenceProjectArray(long handle, double[] points, long target,
			long context);

	public static native double[] SpatialReferenceProjectEnvelope(long handle, double xMin, double yMin,
			double xMax, double yMax, long target, long context);

	public static native void SpatialReferenceProjectGeometry(long handle, long geometry, long target,
			long context);

	/**
	 * names and values are two arrays passed side by side, and the result is an Object.
	 */
	public static native Object SqlExpressionsEvaluateScalar(String expression, String[] names, Object[] values);

	public static native long SqlServerWorkspaceOpen(String connectionString, boolean readOnly);

	public static native long StackedChartSymbolCreate();

	public static native boolean StackedChartSymbolGetDownUp(long handle);

	public static native boolean StackedChartSymbolGetVertical(long handle);

	public static native double StackedChartSymbolGetWidth(long handle);

	public static native boolean StackedChartSymbolGetWidthScalable(long handle);

	public static native void StackedChartSymbolSetDownUp(long handle, boolean value);

	public static native void StackedChartSymbolSetVertical(long handle, boolean value);

	public static native void StackedChartSymbolSetWidth(long handle, double value);

	public static native void StackedChartSymbolSetWidthScalable(long handle, boolean value);

	public static native long StoredSymbolAssignerCreate();

	public static native boolean StoredSymbolAssignerGetAnnotationsOnly(long handle);

	public static native String StoredSymbolAssignerGetSymbolField(long handle);

	public static native void StoredSymbolAssignerSetAnnotationsOnly(long handle, boolean value);

	public static native void StoredSymbolAssignerSetSymbolField(long handle, String fieldName);

	public static native void StreamFlush(long handle);

	public static native long StreamGetPosition(long handle);

	/**
	 * count is an int, so one call reads at most 2,147,483,647 bytes.
	 */
	public static native byte[] StreamReadBytes(long handle, int count);

	/**
	 * offset is a long and origin an int, so positions beyond the int range fit.
	 */
	public static native void StreamSeek(long handle, long offset, int origin);

	/**
	 * Each serialize operation comes in two forms, one taking a stream Object and a Native form
	 * taking the stream as a long.
	 */
	public static native long StreamSerializeDeserialize(Object stream);

	public static native long StreamSerializeDeserializeNative(long stream);

	public static native void StreamSerializeLoad(long handle, Object stream);

	public static native void StreamSerializeLoadNative(long handle, long stream);

	public static native void StreamSerializeSave(long handle, Object stream);

	public static native void StreamSerializeSaveNative(long handle, long stream);

	public static native void StreamSerializeSerialize(long handle, Object stream);

	public static native void StreamSerializeSerializeNative(long handle, long stream);

	/**
	 * Spelled StreamTrancate; a native method binds by exact name.
	 */
	public static native void StreamTrancate(long handle, long size);

	/**
	 * offset and count are ints after the data array.
	 */
	public static native void StreamWriteBytes(long handle, byte[] data, int offset, int count);

	public static native long SurfaceAddListener(long handle, Object listener);

	public static native void SurfaceAddRenderer(long handle, long renderer);

	public static native long SurfaceDXCreate(int width, int height);

	public static native long SurfaceDXCreateCoreWindow(long window, int width, int height);

	public static native long SurfaceDXCreateHwnd(long hwnd, int width, int height);

	public static native long SurfaceDXGetBackBuffer(long handle);

	/**
	 * time is a long and the result a boolean per frame.
	 */
	public static native boolean SurfaceFrame(long handle, long time);

	public static native long SurfaceGLCreate(long context);

	public static native boolean SurfaceGLGetCompressionEnabled(long handle);

	public static native void SurfaceGLSetCompressionEnabled(long handle, boolean value);

	public static native void SurfaceRemoveAll(long handle);

	public static native void SurfaceRemoveListener(long handle, long listenerId);

	public static native void SurfaceRemoveRenderer(long handle, long renderer);

	public static native void SurfaceResize(long handle, int width, int height);

	public static native void SurfaceStop(long handle);

	public static native long SvgImageCreate();

	public static native long SvgImageFromGeometry(long geometry, String style);

	public static native double[] SvgImageGetBoundRect(long handle);

	public static native String SvgImageGetXml(long handle);

	public static native long SvgImageRender(long handle, int width, int height);

	/**
	 * SvgImageRender2 adds a fill color, an outline color and an outline width to SvgImageRender.
	 */
	public static native long SvgImageRender2(long handle, int width, int height, int fillColor, int outlineColor,
			double outlineWidth);

	public static native void SvgImageSetXml(long handle, String xml);

	public static native long SvgMarkerSymbolCreate();

	public static native long SvgMarkerSymbolGetImage(long handle);

	public static native int SvgMarkerSymbolGetOutlineColor(long handle);

	public static native double SvgMarkerSymbolGetOutlineWidth(long handle);

	public static native boolean SvgMarkerSymbolGetOverridesSvgDrawingAttributes(long handle);

	public static native void SvgMarkerSymbolSetImage(long handle, long image);

	public static native void SvgMarkerSymbolSetOutlineColor(long handle, int color);

	public static native void SvgMarkerSymbolSetOutlineWidth(long handle, double value);

	public static native void SvgMarkerSymbolSetOverridesSvgDrawingAttributes(long handle, boolean value);

	/**
	 * Attribute names and values are two String[] arrays passed side by side.
	 */
	public static native long SymbolAssignerGetSymbolByAttributes(long handle, String[] names, String[] values,
			long geometry, long displayTransformation, double scale);

	public static native int SymbolAssignerGetType(long handle);

	public static native void SymbolDraw(long handle, long geometry, long canvas, long displayTransformation);

	public static native boolean SymbolGetIgnoreSizeFactor(long handle);

	public static native String SymbolGetName(long handle);

	public static native float SymbolGetOpacity(long handle);

	public static native boolean SymbolGetScaleDependent(long handle);

	public static native int SymbolGetScaleDependentBehavior(long handle);

	public static native double SymbolGetScaling(long handle);

	/**
	 * Returns an Object; geometryType is the last int after the background color.
	 */
	public static native Object SymbolGetThumbnail(long handle, int width, int height, int background,
			int geometryType);

	public static native double[] SymbolQueryBoundary(long handle, long geometry, long displayTransformation);

	public static native void SymbolSetIgnoreSizeFactor(long handle, boolean value);

	public static native void SymbolSetName(long handle, String name);

	public static native void SymbolSetOpacity(long handle, float value);

	public static native void SymbolSetScaleDependent(long handle, boolean value);

	public static native void SymbolSetScaleDependentBehavior(long handle, int behavior);

	public static native void SymbolSetScaling(long handle, double value);

	/**
	 * Spelled SymboleSaveWithTypeInfo and takes a stream Object.
	 */
	public static native void SymboleSaveWithTypeInfo(long handle, Object stream);

	public static native String SymbologyRendererGetOpacityExpression(long handle);

	public static native Object[] SymbologyRendererGetOrderBy(long handle);

	public static native String SymbologyRendererGetRotationExpression(long handle);

	public static native String SymbologyRendererGetSizeExpression(long handle);

	public static native long SymbologyRendererGetSymbolAssigner(long handle);

	public static native Object[] SymbologyRendererGetSymbolLevels(long handle);

	public static native void SymbologyRendererSetOpacityExpression(long handle, String expression);

	public static native void SymbologyRendererSetOrderBy(long handle, Object[] orderBy);

	public static native void SymbologyRendererSetRotationExpression(long handle, String expression);

	public static native void SymbologyRendererSetSizeExpression(long handle, String expression);

	public static native void SymbologyRendererSetSymbolAssigner(long handle, long symbolAssigner);

	public static native void SymbologyRendererSetSymbolLevels(long handle, Object[] levels);

	public static native boolean TableAddField(long handle, long field);

	public static native boolean TableAlterField(long handle, String fieldName, long field);

	public static native long TableBasedDomainCreate();

	public static native String TableBasedDomainGetNameField(long handle);

	public static native long TableBasedDomainGetTable(long handle);

	public static native String TableBasedDomainGetValueField(long handle);

	public static native String TableBasedDomainGetWhereClause(long handle);

	public static native void TableBasedDomainRefresh(long handle);

	public static native void TableBasedDomainSetNameField(long handle, String fieldName);

	public static native void TableBasedDomainSetTable(long handle, long table);

	public static native void TableBasedDomainSetValueField(long handle, String fieldName);

	public static native void TableBasedDomainSetWhereClause(long handle, String clause);

	public static native long TableCreateCallback(long callback, String name, long workspace, long[] fields);

	public static native void TableCreateIndex(long handle, String[] fieldNames, int type, String name);

	public static native long TableCreateRepresentation(long handle, String name, long[] fields);

	public static native void TableDelete(long handle, long filter);

	public static native boolean TableDropField(long handle, String fieldName);

	public static native String TableEscape(long handle, Object value);

	public static native long TableGetAttachmentTable(long handle, int options);

	public static native long TableGetFieldByIdx(long handle, int index);

	public static native long TableGetFieldByName(long handle, String name);

	public static native int TableGetFieldCount(long handle);

	public static native String TableGetOIDFieldName(long handle);

	public static native long TableGetRowCount(long handle, long filter);

	public static native int TableGetSubtypeCode(long handle, int index);

	public static native int TableGetSubtypeCount(long handle);

	public static native int TableGetSubtypeDefaultCode(long handle);

	public static native Object TableGetSubtypeDefaultValue(long handle, int code, String fieldName);

	public static native long TableGetSubtypeDomain(long handle, int code, String fieldName);

	public static native String TableGetSubtypeField(long handle);

	public static native String TableGetSubtypeName(long handle, int code);

	public static native boolean TableHasSubtype(long handle);

	/**
	 * fieldNames and values are parallel arrays, and the result is a long.
	 */
	public static native long TableInsert(long handle, String[] fieldNames, Object[] values);

	public static native long TableInsertExpressions(long handle, String[] fieldNames, String[] expressions);

	/**
	 * keyFields comes first and selects which row to update, followed by the field names and
	 * values.
	 */
	public static native long TableInsertOrUpdate(long handle, String[] keyFields, String[] fieldNames,
			Object[] values);

	public static native long TableNameCreate();

	/**
	 * Takes an Object, while TableStoreSubtype takes only the handle.
	 */
	public static native void TableSaveSubtype(long handle, Object subtype);

	public static native long TableSearch(long handle, long filter);

	public static native void TableSectionAddField(long handle, long field);

	public static native void TableSectionBuildIndex(long handle, int type, String[] fieldNames);

	public static native void TableSectionFreeTextIndex(long handle, String[] fieldNames, int options);

	public static native long TableSectionGetField(long handle, int index);

	public static native int TableSectionGetFieldCount(long handle);

	/**
	 * Returns a long of the kind BlockWriterAddRow accepts as its handle.
	 */
	public static native long TableSectionNewBlock(long handle);

	public static native void TableSetSubtypeDefaultCode(long handle, int code);

	public static native void TableSetSubtypeDefaultValue(long handle, int code, String fieldName, Object value);

	public static native void TableSetSubtypeDomain(long handle, int code, String fieldName, long domain);

	public static native void TableSetSubtypeField(long handle, String fieldName);

	public static native void TableSetSubtypeName(long handle, int code, String name);

	public static native void TableStoreSubtype(long handle);

	/**
	 * Updates one row by oid; TableUpdateFilter and TableUpdateWhereClause take a filter or a
	 * where clause instead.
	 */
	public static native void TableUpdate(long handle, long oid, String[] fieldNames, Object[] values);

	public static native void TableUpdateFilter(long handle, long filter, String[] fieldNames, String[] expressions);

	public static native void TableUpdateWhereClause(long handle, String whereClause, String[] fieldNames,
			Object[] values);

	public static native long TemplateImageServiceCreate(double xMin, double yMin, double xMax, double yMax,
			long spatialReference, String urlTemplate);

	/**
	 * Takes a spatialReference, an origin, resolutions, a tile width and height, and a URL
	 * template.
	 */
	public static native boolean TemplateTileServiceConnect(long handle, long spatialReference, double originX,
			double originY, double[] resolutions, int tileWidth, int tileHeight, String urlTemplate);

	public static native long TemplateTileServiceCreate();

	public static native Object[] TemplateTileServiceGetConnectionParameters(long handle);

	public static native long TextBackgroundCreate();

	public static native boolean TextBackgroundGetScaleToFit(long handle);

	public static native long TextBackgroundGetSymbol(long handle);

	public static native void TextBackgroundSetScaleToFit(long handle, boolean value);

	public static native void TextBackgroundSetSymbol(long handle, long symbol);

	public static native long TextFillSymbolCreate();

	public static native double TextFillSymbolGetHorizontalInterval(long handle);

	public static native String TextFillSymbolGetText(long handle);

	public static native long TextFillSymbolGetTextSymbol(long handle);

	public static native double TextFillSymbolGetVerticalInterval(long handle);

	public static native void TextFillSymbolSetHorizontalInterval(long handle, double value);

	public static native void TextFillSymbolSetText(long handle, String text);

	public static native void TextFillSymbolSetTextSymbol(long handle, long symbol);

	public static native void TextFillSymbolSetVerticalInterval(long handle, double value);

	public static native long TextLayoutItemGetTextSymbol(long handle);

	public static native void TextLayoutItemSetTextSymbol(long handle, long symbol);

	public static native long TextSymbolCreate();

	public static native long TextSymbolGetFontDef(long handle);

	public static native double TextSymbolGetHaloSize(long handle);

	public static native double TextSymbolGetOffset(long handle, boolean vertical);

	public static native int TextSymbolGetShadowColor(long handle);

	public static native double[] TextSymbolGetShadowOffset(long handle);

	public static native double TextSymbolGetSize(long handle);

	public static native boolean TextSymbolGetStrictRotation(long handle);

	public static native String TextSymbolGetText(long handle);

	public static native long TextSymbolGetTextBackground(long handle);

	public static native void TextSymbolSetFontDef(long handle, long fontDef);

	public static native void TextSymbolSetHaloSize(long handle, double value);

	/**
	 * value comes before vertical here, while TextSymbolGetOffset takes vertical second.
	 */
	public static native void TextSymbolSetOffset(long handle, double value, boolean vertical);

	public static native void TextSymbolSetShadowColor(long handle, int color);

	public static native void TextSymbolSetShadowOffset(long handle, double x, double y);

	public static native void TextSymbolSetSize(long handle, double value);

	public static native void TextSymbolSetStrictRotation(long handle, boolean value);

	public static native void TextSymbolSetText(long handle, String text);

	public static native void TextSymbolSetTextBackground(long handle, long background);

	/**
	 * Takes a task and state as longs with no handle.
	 */
	public static native void ThreadPoolPostIdleTask(long task, long state);

	public static native void ThreadPoolPostToAllIdleThreads(long task, long state);

	public static native void ThreadPoolResize(int size);

	public static native void ThreadPoolSetApartmentState(int state);

	public static native void TileRendererCancel(long handle);

	public static native long TileServiceAddListener(long handle, Object listener);

	/**
	 * Takes no handle and decodes bytes with a format String into a long.
	 */
	public static native long TileServiceDecodeTile(byte[] data, String format);

	public static native int TileServiceGetDpi(long handle);

	public static native Object[] TileServiceGetIdentifyPoint(long handle, double x, double y, double scale);

	public static native int TileServiceGetLevelCount(long handle);

	public static native int TileServiceGetLevelID(long handle, int index);

	public static native double[] TileServiceGetOrigin(long handle);

	public static native double TileServiceGetResolution(long handle, int level);

	public static native double TileServiceGetScale(long handle, int level);

	public static native int TileServiceGetTileHeight(long handle);

	public static native int TileServiceGetTileWidth(long handle);

	public static native boolean TileServiceIsVector(long handle);

	public static native void TileServiceRemoveListener(long handle, long listenerId);

	public static native long TileServiceRendererCreate(long surface, long tileService, double scaleFactor);

	public static native long TileServiceRendererCreateWithParams(long surface, long tileService, double scaleFactor,
			boolean useCache, boolean smooth, boolean drawLabels, boolean preload);

	/**
	 * state is a long here, while ImageServiceRequestImage takes state as an Object.
	 */
	public static native void TileServiceRequestRawTileAsync(long handle, int level, int row, int column,
			long trackCancel, Object callback, long state);

	public static native long TileServiceSplit(long handle, int factor, boolean vector);

	public static native long TileServiceToImageService(long handle, double scaleFactor);

	public static native Object[] TimeDataLayerCalculateTimeExtent(long handle);

	public static native String TimeDataLayerGetDateExpression(long handle, boolean end);

	/**
	 * The getter is spelled TimeDataLayerGetTimeDateEnabled while the setter is
	 * TimeDataLayerSetTimeDataEnabled; search for both spellings.
	 */
	public static native boolean TimeDataLayerGetTimeDateEnabled(long handle);

	public static native void TimeDataLayerSetDateExpression(long handle, String expression, boolean end);

	public static native void TimeDataLayerSetTimeDataEnabled(long handle, boolean value);

	public static native void TimeDataLayerUpdateQueryFilter(long handle, long filter, Object from, Object to);

	/**
	 * TopologicalOperator methods take geometry longs directly, with no handle.
	 */
	public static native double TopologicalOperatorArea(long geometry);

	public static native long TopologicalOperatorBuffer(long geometry, double distance);

	public static native long TopologicalOperatorDifference(long geometry, long other);

	public static native double TopologicalOperatorDistance(long geometry, long other);

	public static native double[] TopologicalOperatorFindCentroid(long geometry);

	public static native double[] TopologicalOperatorFindLabelPoint(long geometry);

	public static native double TopologicalOperatorGeodesicArea(long geometry, long spatialReference, int units);

	public static native long TopologicalOperatorGeodesicBuffer(long geometry, long spatialReference,
			double distance);

	public static native double TopologicalOperatorGeodesicDistance(long geometry, long other, long spatialReference,
			int units);

	public static native double TopologicalOperatorGeodesicLength(long geometry, long spatialReference, int units);

	public static native boolean TopologicalOperatorHasRelation(long geometry, long other, int relation);

	public static native long TopologicalOperatorIntersect(long geometry, long other);

	/**
	 * TopologicalOperatorIsHighPrecision and TopologicalOperatorSetHighPrecision take no handle.
	 */
	public static native boolean TopologicalOperatorIsHighPrecision();

	public static native boolean TopologicalOperatorIsInsidePolygon(double x, double y, long polygon);

	public static native double TopologicalOperatorLength(long geometry);

	public static native double[] TopologicalOperatorPointDistance(double x, double y, long geometry);

	public static native double[] TopologicalOperatorPolylineDistance(double x, double y, long polyline);

	public static native void TopologicalOperatorSetHighPrecision(boolean value);

	public static native long TopologicalOperatorSimplify(long geometry);

	public static native long TopologicalOperatorUnion(long geometry, long other);

	public static native long TopologicalOperatorXor(long geometry, long other);

	public static native long TouchRecognizerAddListener(long handle, Object listener);

	/**
	 * pointerId is a long, and TouchRecognizerOnPointerUp takes the same id.
	 */
	public static native void TouchRecognizerOnPointer(long handle, long pointerId, double x, double y);

	public static native void TouchRecognizerOnPointerUp(long handle, long pointerId);

	public static native void TouchRecognizerRemoveListener(long handle, long listenerId);

	public static native void TouchRecognizerSetClickTolerance(long handle, int tolerance);

	public static native void TrackCancelCancel(long handle);

	public static native boolean TrackCancelContinue(long handle);

	public static native long TrackCancelCreate();

	public static native long TriggerCreateCallback(long callback);

	public static native long TriggerFactoryCreateCallback(long callback);

	public static native long UGDWorkspaceOpen(String path, byte[] password);

	public static native boolean UgdConvert(String sourcePath, String targetPath, String password, String format,
			Object callback, String name, long[] mapIds, String[] mapNames);

	/**
	 * Entries are added by name and symbol, and values are attached with an entry and field index.
	 */
	public static native void UniqueValueSymbolAssignerAddEntry(long handle, String name, long symbol);

	public static native void UniqueValueSymbolAssignerAddEntryValue(long handle, int entry, int field,
			Object value);

	public static native void UniqueValueSymbolAssignerAddFieldName(long handle, String fieldName);

	public static native void UniqueValueSymbolAssignerClearEntryValues(long handle, int entry);

	public static native long UniqueValueSymbolAssignerCreate();

	public static native String UniqueValueSymbolAssignerGetDefaultLabel(long handle);

	public static native long UniqueValueSymbolAssignerGetDefaultSymbol(long handle);

	public static native String UniqueValueSymbolAssignerGetEntryName(long handle, int entry);

	public static native Object UniqueValueSymbolAssignerGetEntryValue(long handle, int entry);

	public static native Object UniqueValueSymbolAssignerGetEntryValueByIndex(long handle, int entry, int field,
			int index);

	public static native int UniqueValueSymbolAssignerGetEntryValueCount(long handle, int entry, int field);

	public static native String UniqueValueSymbolAssignerGetFieldName(long handle, int index);

	public static native int UniqueValueSymbolAssignerGetFieldNamesCount(long handle);

	public static native int UniqueValueSymbolAssignerGetValueEntryCount(long handle);

	public static native long UniqueValueSymbolAssignerGetValueEntrySymbol(long handle, int entry);

	public static native void UniqueValueSymbolAssignerRemoveEntry(long handle, int entry);

	public static native void UniqueValueSymbolAssignerSetDefaultLabel(long handle, String label);

	public static native void UniqueValueSymbolAssignerSetDefaultSymbol(long handle, long symbol);

	public static native void UniqueValueSymbolAssignerSetFieldName(long handle, String fieldName);

	public static native void UniqueValueSymbolAssignerSetFieldNames(long handle, String[] fieldNames);

	public static native void UniqueValueSymbolAssignerSetItemLabel(long handle, int entry, String label);

	public static native void UniqueValueSymbolAssignerSetItemSymbol(long handle, int entry, long symbol);

	/**
	 * UnitConverter methods take only numbers and no handle.
	 */
	public static native double UnitConverterCalcMetersDistance(double x1, double y1, double x2, double y2);

	public static native double UnitConverterCalcRadiansDistance(double x1, double y1, double x2, double y2);

	public static native double UnitConverterConvertAreaUnits(double value, int fromUnits, int toUnits);

	public static native double UnitConverterConvertUnits(double value, int fromUnits, int toUnits);

	public static native int UnitConverterGetAreaUnitByLinearUnit(int units);

	public static native Object[] UnitConverterTranslateDegrees(double degrees);

	public static native String ValueFormatConvertValue(long handle, Object value);

	public static native long VectorMapRendererCreate(long surface, long map);

	public static native void VectorMapRendererInvalidateData(long handle);

	/**
	 * Takes a layer long with no renderer handle.
	 */
	public static native boolean VectorMapRendererIsLayerSupported(long layer);

	/**
	 * bitmap is an Object, as in the picture symbols, with the extent after it.
	 */
	public static native long VectorizeVectorizePolygon(Object bitmap, double xMin, double yMin, double xMax,
			double yMax);

	public static native long ViewDefinitionCreate();

	public static native long ViewDefinitionGetDefaultParameters(long handle);

	public static native boolean ViewDefinitionGetDynamic(long handle);

	public static native double[] ViewDefinitionGetFullExtent(long handle);

	public static native int ViewDefinitionGetGeometryType(long handle);

	/**
	 * m comes second here but last in ViewDefinitionSetHasZs.
	 */
	public static native boolean ViewDefinitionGetHasZs(long handle, boolean m);

	public static native String ViewDefinitionGetName(long handle);

	public static native String ViewDefinitionGetOidFieldName(long handle);

	public static native String ViewDefinitionGetShapeFieldName(long handle);

	public static native long ViewDefinitionGetSpatialReference(long handle);

	public static native String ViewDefinitionGetSql(long handle);

	public static native int ViewDefinitionGetType(long handle);

	public static native void ViewDefinitionSetDynamic(long handle, boolean value);

	public static native void ViewDefinitionSetFullExtent(long handle, double xMin, double yMin, double xMax,
			double yMax);

	public static native void ViewDefinitionSetGeometryType(long handle, int geometryType);

	public static native void ViewDefinitionSetHasZs(long handle, boolean value, boolean m);

	public static native void ViewDefinitionSetName(long handle, String name);

	public static native void ViewDefinitionSetOidFieldName(long handle, String fieldName);

	public static native void ViewDefinitionSetShapeFieldName(long handle, String fieldName);

	public static native void ViewDefinitionSetSpatialReference(long handle, long spatialReference);

	public static native void ViewDefinitionSetSql(long handle, String sql);

	public static native void ViewDefinitionSetType(long handle, int type);

	public static native long ViewNameCreate();

	public static native long ViewNameGetDefinition(long handle);

	public static native void ViewNameSetDefinition(long handle, long definition);

	public static native long VisibleAreaRendererCreate();

	public static native String VisibleAreaRendererGetAltExpression(long handle);

	public static native int VisibleAreaRendererGetCellSize(long handle);

	public static native long VisibleAreaRendererGetHeightMap(long handle);

	public static native double VisibleAreaRendererGetRotationOffset(long handle);

	public static native String VisibleAreaRendererGetViewingAngleExpression(long handle);

	public static native String VisibleAreaRendererGetVisibleDistanceExpression(long handle);

	public static native void VisibleAreaRendererSetAltExpression(long handle, String expression);

	public static native void VisibleAreaRendererSetCellSize(long handle, int size);

	public static native void VisibleAreaRendererSetHeightMap(long handle, long heightMap);

	public static native void VisibleAreaRendererSetRotationOffset(long handle, double value);

	public static native void VisibleAreaRendererSetViewingAngleExpression(long handle, String expression);

	public static native void VisibleAreaRendererSetVisibleDistanceExpression(long handle, String expression);

	public static native boolean WmsImageServiceConnect(long handle, String url);

	public static native long WmsImageServiceCreate();

	public static native String WmsImageServiceGetUrl(long handle);

	public static native void WmsImageServiceSetUrl(long handle, String url);

	/**
	 * Returns a boolean, while WorkspaceCommitTransaction and WorkspaceRollbackTransaction return
	 * nothing; WorkspaceIsInTransaction reads the state.
	 */
	public static native boolean WorkspaceBeginTransaction(long handle);

	public static native void WorkspaceClearCache(boolean all);

	public static native void WorkspaceCommitTransaction(long handle);

	public static native long WorkspaceCreateCallbackClass(long callback, long[] fields);

	/**
	 * Twelve arguments: fields as long[], geometryType, spatialReference, the extent, hasZ, hasM
	 * and overwrite.
	 */
	public static native long WorkspaceCreateFeatureClass(long handle, String name, long[] fields, int geometryType,
			long spatialReference, double xMin, double yMin, double xMax, double yMax, boolean hasZ, boolean hasM,
			boolean overwrite);

	public static native long WorkspaceCreateRasterCatalog(long handle, String name, long[] fields,
			long spatialReference, double xMin, double yMin, double xMax, double yMax, boolean overwrite);

	public static native long WorkspaceCreateTable(long handle, String name, long[] fields, boolean overwrite);

	public static native long WorkspaceCreateView(long handle, long definition);

	/**
	 * Takes no workspace handle, unlike WorkspaceCreateFeatureClass, and takes a callback long
	 * instead.
	 */
	public static native long WorkspaceCreateVirtualFeatureClass(String name, int geometryType,
			long spatialReference, double xMin, double yMin, double xMax, double yMax, long callback);

	public static native long WorkspaceCreateVirtualTable(String name, long callback);

	public static native boolean WorkspaceDropDataset(long handle, String name);

	/**
	 * WorkspaceECWGetLibraryPath, ECWIsEnabled, ECWSetEnabled and ECWSetLibraryPath take no
	 * handle; the MrSID methods have the same shape.
	 */
	public static native String WorkspaceECWGetLibraryPath();

	public static native boolean WorkspaceECWIsEnabled();

	public static native void WorkspaceECWSetEnabled(boolean value);

	public static native void WorkspaceECWSetLibraryPath(String path);

	public static native boolean WorkspaceEquals(long handle, long other);

	public static native boolean WorkspaceExecuteSQL(long handle, String sql);

	public static native Object WorkspaceExecuteScalarSql(long handle, String sql);

	public static native String[] WorkspaceGetDatasetNames(long handle);

	/**
	 * WorkspaceGetGlobal and WorkspaceSetGlobal exchange one workspace long without a handle.
	 */
	public static native long WorkspaceGetGlobal();

	public static native long WorkspaceGetMetaInfo(long handle);

	public static native byte[] WorkspaceGetSpecialCharacters(long handle);

	public static native long WorkspaceGetTriggerFactory();

	public static native int WorkspaceGetType(long handle);

	public static native long WorkspaceGetWorkspaceName(long handle);

	public static native boolean WorkspaceIsExtensionSupported(long handle, int extension);

	public static native boolean WorkspaceIsInTransaction(long handle);

	public static native String WorkspaceMrSIDGetLibraryPath();

	public static native boolean WorkspaceMrSIDIsEnabled();

	public static native void WorkspaceMrSIDSetEnabled(boolean value);

	public static native void WorkspaceMrSIDSetLibraryPath(String path);

	public static native long WorkspaceNameCreate();

	public static native long WorkspaceNameGetConnectionProperties(long handle);

	public static native long WorkspaceNameGetDefault();

	public static native int WorkspaceNameGetWorkspaceTypeId(long handle);

	/**
	 * typeId is an int and the activator a long.
	 */
	public static native void WorkspaceNameRegisterFileActivator(int typeId, long activator);

	public static native void WorkspaceNameSetConnectionProperties(long handle, long properties);

	public static native void WorkspaceNameSetWorkspaceTypeId(long handle, int typeId);

	/**
	 * Returns a String[], the same type as its input.
	 */
	public static native String[] WorkspaceNormalizeFieldNames(long handle, String[] fieldNames);

	public static native long WorkspaceOpenDataset(long handle, String name);

	public static native void WorkspaceRollbackTransaction(long handle);

	public static native void WorkspaceSetGlobal(long workspace);

	/**
	 * Takes a factory long with no handle; WorkspaceGetTriggerFactory reads it back.
	 */
	public static native void WorkspaceSetTriggerFactory(long factory);
}
