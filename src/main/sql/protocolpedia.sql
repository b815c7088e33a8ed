-- The seed database that ships as assets/protocolpedia00..08 and that DataBaseHelper copies on the
-- first start: the tables of assets/schema.sql and these rows. Rebuild the assets after a change (see README.md).
PRAGMA user_version = 10;

INSERT INTO categories VALUES
    ('Protocol', 1, 0, 'All Protocols', 'Every protocol', 1, 5, 0, 0, 'Yes'),
    ('Protocol', 3, 0, 'DNA Techniques', 'Extraction, PCR and cloning', 2, 2, 0, 0, 'Yes'),
    ('Protocol', 4, 0, 'RNA Techniques', 'RNA isolation and analysis', 3, 1, 0, 0, 'Yes'),
    ('Protocol', 5, 0, 'Protein Techniques', 'Gels, blots and assays', 4, 1, 0, 0, 'Yes'),
    ('Protocol', 6, 0, 'Cell Culture', 'Growing and keeping cells', 5, 1, 0, 0, 'Yes'),
    ('Video', 1, 0, 'Lab Techniques', 'Bench skills on video', 6, 2, 0, 0, 'Yes'),
    ('Video', 2, 0, 'Microscopy', 'Imaging cells and tissue', 7, 1, 0, 0, 'Yes'),
    ('Topics', 13, 0, 'General Lab', 'Running a lab', 8, 2, 0, 0, 'Yes'),
    ('Topics', 14, 0, 'Molecular Biology', 'Methods at the bench', 9, 2, 0, 0, 'Yes'),
    ('Topics', 53, 13, 'Lab Safety', 'Working safely', 10, 1, 0, 0, 'Yes'),
    ('Topics', 54, 13, 'Equipment', 'Instruments and their care', 11, 1, 0, 0, 'Yes'),
    ('Topics', 55, 14, 'PCR Troubleshooting', 'When the bands do not come', 12, 2, 0, 0, 'Yes'),
    ('Topics', 56, 14, 'Cloning', 'Vectors, inserts and colonies', 13, 0, 0, 0, 'Yes');
