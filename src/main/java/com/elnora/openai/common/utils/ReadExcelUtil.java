/*
 * Reads a word-list spreadsheet into ImportWordDto rows, where each row's text column holds JSON
 * whose Simplified field is the word. main groups the words by HSK level and prints the combined
 * list for levels 1 to 3. Two helpers turn the same rows into a word-to-level map or into JSONL
 * lines that carry text and level metadata. In every path, a row with an empty Simplified value is
 * skipped with a console message.
 */
package com.elnora.openai.common.utils;

import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.alibaba.excel.EasyExcel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ReadExcelUtil {
    public static void main(String[] args) throws InterruptedException {
        // The workbook is read from a fixed path, and doReadAllSync loads it completely into
        // memory in one call, mapping columns through the ImportWordDto header.
        String fileName = "C:\\Users\\user\\Desktop\\test\\words.xlsx";
        List<ImportWordDto> importWordDtoList = EasyExcel.read(fileName)
                .head(ImportWordDto.class)
                .doReadAllSync();

        // 提取导入的单词字段
        for (ImportWordDto dto : importWordDtoList) {
            // Unlike the helpers, main has no try here, so one row whose text is not a JSON object
            // throws and ends the run.
            JSONObject entries = JSONUtil.parseObj(dto.getText());
            String word = entries.getStr("Simplified");
            if (ObjectUtil.isEmpty(word)) {
                System.out.println("Simplified field is empty for text: " + dto.getText());
                continue;
            }
            // Rows skipped above keep a null word, and the filter below drops them.
            dto.setWord(word);
        }

        // Rows without a word or an hskLevel are filtered out first, as groupingBy takes no null key.
        Map<String, List<String>> collect = importWordDtoList.stream()
                .filter(item -> ObjectUtil.isNotEmpty(item.getWord()) && ObjectUtil.isNotEmpty(item.getHskLevel()))
                .collect(Collectors.groupingBy(ImportWordDto::getHskLevel,
                Collectors.mapping(ImportWordDto::getWord, Collectors.toList())));

        ArrayList<String> allowWords = new ArrayList<>();
        // The keys are the level text as read, so only exactly "1", "2" and "3" are gathered, and
        // getOrDefault gives an empty list for a missing level. The result holds the level-1 words
        // first, then level 2, then level 3, with duplicates kept.
        allowWords.addAll(collect.getOrDefault("1", new ArrayList<>()));
        allowWords.addAll(collect.getOrDefault("2", new ArrayList<>()));
        allowWords.addAll(collect.getOrDefault("3", new ArrayList<>()));
        System.out.println("允许的词汇数量: " + allowWords.size());

        System.out.println(JSONUtil.toJsonStr(allowWords));

    }

    /**
     * 将导入的Excel数据转换为Map格式
     * @param importDtoList Excel数据列表
     * @return 转换后的Map，键为单词，值为HSK等级
     */
    private static Map<String, Integer> convertExcelToMap(List<ImportWordDto> importDtoList) {
        Map<String, Integer> resMap = new HashMap<>();

        for (ImportWordDto dto : importDtoList) {
            String key, text, value;
            try {
                JSONObject entries = JSONUtil.parseObj(dto.getText());
                text = entries.getStr("Simplified");
                if (ObjectUtil.isEmpty(text)) {
                    System.out.println("Simplified field is empty for text: " + dto.getText());
                    continue;
                }
            } catch (Exception e) {
                System.out.println("Error processing text: " + dto.getText());
                continue;
            }

            key = text;

            // 选择 HSK Level 作为 value
            value = dto.getHskLevel();
            if (NumberUtil.isInteger(value)) {
                // A later row with the same word overwrites the earlier level. A level such as "3"
                // becomes 3, while "3.5" or "HSK3" fails isInteger and that row is left out.
                resMap.put(key, Integer.parseInt(value));
            }
        }

        return resMap;
    }


    /**
     * 将导入的Excel数据转换为JSONL格式
     * @param importDtoList Excel数据列表
     * @return 转换后的JSONL字符串列表
     */
    private static List<String> convertJsonToJsonL(List<ImportWordDto> importDtoList) {
        List<String> jsonLs = new ArrayList<>();

        for (ImportWordDto dto : importDtoList) {
            Map<String, Object> jsonL = new HashMap<>();
            String text = null;
            try {
                JSONObject entries = JSONUtil.parseObj(dto.getText());
                text = entries.getStr("Simplified");
                if (ObjectUtil.isEmpty(text)) {
                    System.out.println("Simplified field is empty for text: " + dto.getText());
                    continue;
                }
                jsonL.put("text", text);
            } catch (Exception e) {
                System.out.println("Error processing text: " + dto.getText());
                continue;
            }

            Map<String, Object> metadata = new HashMap<>();
            metadata.put("level", dto.getLevel());
            metadata.put("hsk_level", dto.getHskLevel());
            jsonL.put("metadata", metadata);
            // Each entry is one JSON object with text plus a metadata map holding level and
            // hsk_level, ending in a newline. Joining the list in order therefore gives JSONL, one
            // record per line.
            jsonLs.add(new JSONObject(jsonL).toString() + "\n");
        }

        return jsonLs;
    }
}
