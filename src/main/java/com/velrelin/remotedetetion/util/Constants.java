/*
 * Loads picture metadata groups from PictureMetadataDao, choosing each group by its position in
 * the user's stored group order. The first position is model data, the second certificates and the
 * third appended data. getModelDataList keeps the first model query in a static field.
 */
package com.velrelin.remotedetetion.util;

import com.velrelin.remotedetetion.bean.PictureMetadata;
import com.velrelin.remotedetetion.db.PictureMetadataDao;

import java.util.ArrayList;
import java.util.List;

public class Constants {

    public static List<PictureMetadata> modelDataList;

    public static List<PictureMetadata> getModelData(){

        // Each call runs a new query, and the group order list needs at least three entries for
        // all three getters to work.
        return PictureMetadataDao.INSTANCE.queryMetadataByGroup(CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(0));
    }
    public static List<PictureMetadata> getCertificatesData(){

        return PictureMetadataDao.INSTANCE.queryMetadataByGroup(CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(1));
    }
    public static List<PictureMetadata> getAppendedData(){
        return PictureMetadataDao.INSTANCE.queryMetadataByGroup(CurrentUserSPFUtil.INSTANCE.getGoupsOrder().get(2));
    }
    /**
     * Collects the display text of each certificate item, in query order.
     */
    public static List<String> getcertiPartNames(){
        List<String> list=new ArrayList<>();
        List<PictureMetadata> slist=getCertificatesData();
        for(PictureMetadata p:slist){
            list.add(p.getDisplay());
        }
        return list;

    }

    public static List<PictureMetadata> getModelDataList() {
        // Keeps the first result, so later calls return the same list until modelDataList is set
        // back to null.
        if(modelDataList==null){
            modelDataList=getModelData();
        }
        return modelDataList;
    }
}
