/*
 * Moves vector data between a GeoPackage and shapefile workspaces. Export creates a feature class
 * in the shape workspace for each named data set and copies rows with normalised field names.
 * Import opens every data set in a shapefile workspace and copies each one through Attachments
 * into the GeoPackage. copy does the row work for export and accepts any two workspaces.
 */
package com.zenvozo.carrymap.sdk.shapeFile;

import com.zenvozo.carrymap.sdk.common.TrackCancel;
import com.zenvozo.carrymap.sdk.geodatabase.Attachments;
import com.zenvozo.carrymap.sdk.geodatabase.DataSet;
import com.zenvozo.carrymap.sdk.geodatabase.FeatureClass;
import com.zenvozo.carrymap.sdk.geodatabase.Field;
import com.zenvozo.carrymap.sdk.geodatabase.GPKGWorkspace;
import com.zenvozo.carrymap.sdk.geodatabase.Row;
import com.zenvozo.carrymap.sdk.geodatabase.ShapeWorkspace;
import com.zenvozo.carrymap.sdk.geodatabase.Workspace;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * shapefile 导入导出
 */
public final class ShapeFile {
    /**
     * 将数据从gpkg导出到shape
     * @param gpkgFile gpkg文件
     * @param shapeWorkspaceFile shape工作空间
     * @throws IOException
     */
    public static void exportToShape(File gpkgFile, File shapeWorkspaceFile, boolean overwriteFile, String... dataSetNames) throws IOException {
        // Only the data sets named here are exported, and an empty name list copies nothing.
        copy(new GPKGWorkspace(gpkgFile, false, false, true), new ShapeWorkspace(shapeWorkspaceFile), overwriteFile, dataSetNames);
    }

    /**
     * 将shape数据导入到gpkg
     * @param shapeFile 指定导入shape文件
     * @param gpkgFile 目标gpkg文件
     * @param trackCancel 进度取消接口
     * @throws IOException
     */
    public static void importShape(File shapeFile, File gpkgFile, TrackCancel trackCancel) throws IOException {
        ShapeWorkspace shapeWorkspace = new ShapeWorkspace(shapeFile);
        GPKGWorkspace gpkgWorkspace = new GPKGWorkspace(gpkgFile, false, false, false);
        String[] layerNames = shapeWorkspace.getDataSetNames();
        // Every data set in the shape workspace is imported under its feature class name, and each
        // one is cast to FeatureClass without a check.
        for (String layerName : layerNames) {
            FeatureClass featureClass = (FeatureClass) shapeWorkspace.openDataSet(layerName);
            new Attachments(featureClass, null).copy(gpkgWorkspace, featureClass.getName(), null, trackCancel);
        }
    }

    public static void copy(Workspace source, Workspace target, boolean overwriteFile, String... dataSetNames) throws IOException {
        // Data sets that are not feature classes, including a null result, are passed over
        // silently.
        for (String dataSetName : dataSetNames) {
            DataSet dataSet = source.openDataSet(dataSetName);
            if (dataSet instanceof FeatureClass) {
                FeatureClass sourceFeatureClass = (FeatureClass) dataSet;
                Field[] fields = getNormalizedFields(sourceFeatureClass, target);
                // The target class copies the geometry type, spatial reference, extent and Z/M
                // flags from the source. overwriteFile is passed through to decide what happens
                // when a class of that name already exists.
                FeatureClass targetFeatureClass = target.createFeatureClass(sourceFeatureClass.getName(), fields, sourceFeatureClass.getGeometryType(), sourceFeatureClass.getSpatialReference(), sourceFeatureClass.getExtent(), sourceFeatureClass.getHasZs(), overwriteFile, sourceFeatureClass.getHasMs());
                Field shapeField = targetFeatureClass.getFieldShape();
                for (Row row : sourceFeatureClass.getRows()) {
                    HashMap<Field, Object> hashMap = new HashMap<Field, Object>();
                    for (int i = 0; i < sourceFeatureClass.getFieldCount(); i++) {
                        Field sourceCurrentField = sourceFeatureClass.getField(i);
                        // fields[i] lines up with getField(i) only while getAllFields iterates in
                        // the same order. The source shape field maps to the target's shape field
                        // instead of its normalised copy, so the geometry check below finds it.
                        hashMap.put(sourceCurrentField.getName().equals(sourceFeatureClass.getFieldShape().getName()) ? shapeField : fields[i],
                                row.getValue(sourceCurrentField));
                    }
                    // 跳过没有几何的记录
                    if (hashMap.get(shapeField) == null) {
                        continue;
                    }
                    targetFeatureClass.insert(hashMap);
                }
            }
        }
    }

    /**
     * Builds one new Field per source field, keeping its type but taking its name from the
     * normalised list at the same position.
     */
    private static Field[] getNormalizedFields(FeatureClass fc, Workspace ws) {
        String[] names = getNormalizedFieldNames(ws, fc);
        Field[] fields = new Field[fc.getFieldCount()];
        int index = 0;
        int index1 = 0;
        for (Field field : fc.getAllFields()) {
            fields[index1] = new Field(names[index++], field.getType());
            index1++;
        }
        return fields;
    }

    private static String[] getNormalizedFieldNames(Workspace ws, FeatureClass fc) {
        String[] names = new String[fc.getFieldCount()];
        int i = 0;
        for (Field field : fc.getAllFields()) {
            names[i] = field.getName();
            i++;
        }
        // The target workspace decides the rewritten names. The result is read by position, so it
        // must hold one name per field for getNormalizedFields.
        return ws.getNormalizeFieldNames(names);
    }
}
