package obvatia.dto.delivery;

import lombok.Getter;
import lombok.Setter;

/** The weights a container is stored with for the notes packed in it. */
@Getter
@Setter
public class DTOContainerWeightInfo {
    private double calculatedWeight;
    private double realWeight;
    private boolean checkProductAndProductSizeWeights;
    private long weightOverrideSystemUserID;
    private int weightDecimals;
}
