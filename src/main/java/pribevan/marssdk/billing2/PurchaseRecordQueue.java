/*
 * Keeps purchase records in first-in, first-out order of their purchase tokens, with at most one
 * record per token. add stores the record in _recordMap, merging the older record into the new one
 * when the token is known, and appends the token only if it is not already queued. pollNext takes
 * the head token, looks up its record and makes that record the current one. Polled records stay
 * in _recordMap until reset, so adding the same token later merges with them again.
 */
package pribevan.marssdk.billing2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pribevan.marssdk.billing.PurchaseRecord;

public class PurchaseRecordQueue {
    private final List<String> _tokenList;
    private final Map<String, PurchaseRecord> _recordMap;
    /**
     * Record last returned by pollNext; it is null after clearCurrent, after reset, or after a
     * poll on an empty queue.
     */
    private PurchaseRecord _currentRecord;


    public PurchaseRecordQueue() {
        _currentRecord = null;
        _tokenList = new ArrayList<>();
        _recordMap = new HashMap<>();
        reset();
    }

    public void clearCurrent() {
        _currentRecord = null;
    }

    public void reset() {
        _currentRecord = null;
        _tokenList.clear();
        _recordMap.clear();
    }

    public PurchaseRecord pollNext() {
        PurchaseRecord nextRecord = null;

        // 存在下一個项目
        if (_tokenList.size() > 0) {
            String nextToken = _tokenList.get(0);
            _tokenList.remove(0);

            nextRecord = findRecord(nextToken);
        }

        _currentRecord = nextRecord;
        return nextRecord;
    }

    public PurchaseRecord getCurrentRecord() {
        return _currentRecord;
    }

    public int size() {
        // Counts queued tokens, not stored records.
        return _tokenList.size();
    }

    public boolean hasReadyRecord() {
        for (String token : _tokenList) {
            PurchaseRecord record = findRecord(token);
            // Only tokens still queued are checked, so the current record is not counted.
            if (record != null && record.getPurchaseStep() == 2) {
                return true;
            }
        }
        return false;
    }

    public void add(PurchaseRecord purchaseRecord) {
        if (!_recordMap.containsKey(purchaseRecord.getPurchaseToken())) {
            _recordMap.put(purchaseRecord.getPurchaseToken(), purchaseRecord);
        }
        else {
            PurchaseRecord oldRecord = _recordMap.get(purchaseRecord.getPurchaseToken());
            if (oldRecord != null) {
                // The new record takes the older record's data through mergeFrom and replaces it
                // in the map.
                purchaseRecord.mergeFrom(oldRecord);
            }
            _recordMap.put(purchaseRecord.getPurchaseToken(), purchaseRecord);
        }

        // This scan keeps each token in _tokenList at most once, so re-adding a queued record does
        // not change its place.
        for (String token: _tokenList) {
            if (token.equals(purchaseRecord.getPurchaseToken())) {
                return;
            }
        }
        _tokenList.add(purchaseRecord.getPurchaseToken());
    }

    private PurchaseRecord findRecord(String token) {
        if (_recordMap.containsKey(token)) {
            return _recordMap.get(token);
        }
        return null;
    }

}
